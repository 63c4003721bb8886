/*
 * Prepares package dependency reports in the service pipeline for display. enrich4ui makes two
 * passes over PackageReports. The first pass tags each dependency and builds a map from each
 * dependency's package to the set of packages that use it. The second pass stores each package's
 * sorted referers and marks mutual dependencies as not declarable. filterToTopLevelPackagesOnly
 * relies on the listOfReferers keys that enrich4ui writes, so it is meant to run after it.
 * reportSummary counts packages by category and collects undefined node names into a ReportSummary
 * record.
 */
package wia.pub.pkgdepend.ui.analysis;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

public final class util
{
    // ---( internal utility methods )----
    final static util _instance = new util();

    /**
   * Factory method for util
   */
    static util _newInstance() {
        return new util();
    }

    /**
   * Cast method for util
   */
    static util _cast(Object o) {
        return (util)o;
    }

    // ---( server methods )----
    public static final void enrich4ui(IData pipeline) throws ServiceException {
        // Does nothing when PackageReports is absent. The finally block destroys the pipeline
        // cursor on every path, including the early returns.
        IDataCursor xPipelineCursor = pipeline.getCursor();
        try {
            if (xPipelineCursor.first("PackageReports")) {
                IData [] xPackageReports = (IData[]) xPipelineCursor.getValue();
                // Maps a dependency's package name to the set of report names that depend on it;
                // it is filled in the first pass and read in the second.
                HashMap xReferersMap = new HashMap(xPackageReports.length);
                boolean xIsTopLevelPackagesOnly = false;
                Vector xTopPackageReports = new Vector();

                // A Boolean value is taken as is, and any other value goes through Boolean.valueOf
                // on its text, which accepts "true" in any letter case; when the key is absent the
                // flag stays false.
                if (xPipelineCursor.first("isTopLevelPackagesOnly")) {
                    Object xValue = xPipelineCursor.getValue();
                    if (xValue instanceof Boolean) {
                        xIsTopLevelPackagesOnly = ((Boolean) xValue).booleanValue();
                    } else {
                        xIsTopLevelPackagesOnly = Boolean.valueOf(xValue.toString()).booleanValue();
                    }
                }

                // First pass: reports without a name are skipped, and each named report's
                // dependencies are tagged and registered in the map.
                for (int xIdx = 0; xIdx < xPackageReports.length; xIdx++) {
                    IDataCursor xPackageReports_CUR = xPackageReports[xIdx].getCursor();
                    if (xPackageReports_CUR.first("name")) {
                        String xTargetPackageName = (String) xPackageReports_CUR.getValue();
                        IData [] xDependencies = IDataUtil.getIDataArray(xPackageReports_CUR, "Dependencies");
                        if (xDependencies != null) {
                            IDataUtil.put(xPackageReports_CUR, "Dependencies", enrichedDependencies(xDependencies, xTargetPackageName, xReferersMap));
                        }
                    }
                    xPackageReports_CUR.destroy();
                }

                // Second pass, which runs only when at least one dependency carried a packageName.
                // The referer names are sorted, both for display and because binarySearch below
                // needs a sorted array.
                if (xReferersMap.size() > 0) {
                    for (int xIdx = 0; xIdx < xPackageReports.length; xIdx++) {
                        IDataCursor xPackageReports_CUR = xPackageReports[xIdx].getCursor();
                        if (xPackageReports_CUR.first("name")) {
                            String xTargetPackageName = (String) xPackageReports_CUR.getValue();
                            Set xListOfReferers = (Set) xReferersMap.get(xTargetPackageName);
                            if (xListOfReferers != null) {
                                String [] xSortedArray = (String[]) xListOfReferers.toArray(new String[0]);
                                Arrays.sort(xSortedArray);
                                IDataUtil.put(xPackageReports_CUR, "listOfReferers", xSortedArray);
                                IData [] xDependencies = IDataUtil.getIDataArray(xPackageReports_CUR, "Dependencies");
                                if (xDependencies != null) {
                                    for (int xDepIdx = 0; xDepIdx < xDependencies.length; xDepIdx++) {
                                        IDataCursor xDependency_CUR = xDependencies[xDepIdx].getCursor();
                                        // A declarable dependency on a package that also refers
                                        // back to this one is marked not declarable; one without
                                        // packageName is left as it is.
                                        if (xDependency_CUR.first("isDeclarable") && ((Boolean) xDependency_CUR.getValue()).booleanValue()) {
                                            String xDependencyPackageName = IDataUtil.getString(xDependency_CUR, "packageName");
                                            // binarySearch returns a non-negative index when the
                                            // name is found. For example, if A depends on B and B
                                            // depends on A, then A's referers are {B}, so A's
                                            // declarable dependency on B becomes false; B's
                                            // dependency on A is treated the same way.
                                            if (xDependencyPackageName != null && Arrays.binarySearch(xSortedArray, xDependencyPackageName) > -1) {
                                                IDataUtil.put(xDependency_CUR, "isDeclarable", new Boolean(false));
                                            }
                                        }
                                        xDependency_CUR.destroy();
                                    }
                                }
                            } else if (xIsTopLevelPackagesOnly) {
                                xTopPackageReports.add(xPackageReports[xIdx]);
                            }
                        }
                        xPackageReports_CUR.destroy();
                    }
                }

                // When the map is empty the second pass never ran and no top-level reports were
                // collected, so all reports are returned even when the flag is set.
                if (xIsTopLevelPackagesOnly) {
                    if (xReferersMap.size() == 0) {
                        IDataUtil.put(xPipelineCursor, "PackageReports", xPackageReports);
                        return;
                    } else {
                        IDataUtil.put(xPipelineCursor, "PackageReports", xTopPackageReports.toArray(new IData[0]));
                        return;
                    }
                } else {
                    IDataUtil.put(xPipelineCursor, "PackageReports", xPackageReports);
                    return;
                }
            }
        } finally {
            xPipelineCursor.destroy();
        }
    }

    /**
     * Only the exact text "true", from a String or a Boolean, enables filtering here, unlike the
     * looser parsing in enrich4ui.
     * Null or empty reports leave the pipeline unchanged.
     */
    public static final void filterToTopLevelPackagesOnly(IData pipeline) throws ServiceException {
        IDataCursor xPipelineCursor = pipeline.getCursor();
        try {
            if (xPipelineCursor.first("isTopLevelPackagesOnly") && "true".equals(String.valueOf(xPipelineCursor.getValue()))) {
                if (xPipelineCursor.first("PackageReports")) {
                    IData [] xPackageReports = (IData[]) xPipelineCursor.getValue();
                    if (xPackageReports != null && xPackageReports.length > 0) {
                        Vector xResult = new Vector(xPackageReports.length);
                        for (int xIdx = 0; xIdx < xPackageReports.length; xIdx++) {
                            IDataCursor xReport_CUR = xPackageReports[xIdx].getCursor();
                            // Keeps only reports with no listOfReferers key. enrich4ui sets that
                            // key only on packages that other reports depend on, so without it
                            // every report would be kept.
                            if (!xReport_CUR.first("listOfReferers")) {
                                xResult.add(xPackageReports[xIdx]);
                            }
                            xReport_CUR.destroy();
                        }
                        IDataUtil.put(xPipelineCursor, "PackageReports", xResult.toArray(new IData[0]));
                        return;
                    }
                }
            }
        } finally {
            xPipelineCursor.destroy();
        }
    }

    /**
     * Writes ReportSummary only when PackageReports exists and is non-empty; otherwise the
     * pipeline is unchanged.
     */
    public static final void reportSummary(IData pipeline) throws ServiceException {
        IDataCursor xPipelineCursor = pipeline.getCursor();
        try {
            if (xPipelineCursor.first("PackageReports")) {
                IData [] xPackageReports = (IData[]) xPipelineCursor.getValue();
                if (xPackageReports != null && xPackageReports.length > 0) {
                    // SummaryCounter is a non-static inner class, so it must be created through an
                    // outer instance, here the shared _instance.
                    SummaryCounter xSummaryCounters = _instance.new SummaryCounter();
                    for (int xIdx = 0; xIdx < xPackageReports.length; xIdx++) {
                        doSummaryCounters(xSummaryCounters, xPackageReports[xIdx]);
                    }
                    IData xReportSummary = IDataFactory.create();
                    IDataCursor xReportSummary_CUR = xReportSummary.getCursor();
                    IData xPackageCounts = IDataFactory.create();
                    IDataCursor xPackageCounts_CUR = xPackageCounts.getCursor();
                    // Every count except total counts packages, not dependencies: a package adds
                    // at most one to each category.
                    xPackageCounts_CUR.insertAfter("total", new Long(xSummaryCounters.packagesCounter));
                    xPackageCounts_CUR.insertAfter("withDesignedDependencies", new Long(xSummaryCounters.designedDependenciesCounter));
                    xPackageCounts_CUR.insertAfter("withRuntimeDependencies", new Long(xSummaryCounters.runtimeDependenciesCounter));
                    xPackageCounts_CUR.insertAfter("withCircularDependencies", new Long(xSummaryCounters.circularDependenciesCounter));
                    xPackageCounts_CUR.insertAfter("withReferencesToUndefinedNodes", new Long(xSummaryCounters.UndefinedReferencesCounter));
                    xPackageCounts_CUR.destroy();
                    xReportSummary_CUR.insertAfter("PackageCounts", xPackageCounts);
                    // Distinct node names, sorted for display; undefinedNodesCount is always
                    // written, but UndefinedNodes only when at least one name exists.
                    String [] xUndefinedNodes = (String[]) xSummaryCounters.undefinedNodes.toArray(new String[0]);
                    Arrays.sort(xUndefinedNodes);
                    xReportSummary_CUR.insertAfter("undefinedNodesCount", new Long(xUndefinedNodes.length));
                    if (xUndefinedNodes.length > 0) {
                        xReportSummary_CUR.insertAfter("UndefinedNodes", xUndefinedNodes);
                    }
                    xReportSummary_CUR.destroy();
                    IDataUtil.put(xPipelineCursor, "ReportSummary", xReportSummary);
                    return;
                }
            }
        } finally {
            xPipelineCursor.destroy();
        }
    }

    // --- <<IS-START-SHARED>> ---
    private static Random mUniqueIdGenerator = new Random(System.currentTimeMillis());

    /**
     * Renders a random long in base 36 and replaces the minus sign, then adds an underscore
     * prefix. For example, -10 becomes "-a", then "_a", then "__a".
     */
    private static String getUniqueId() {
        return new StringBuffer("_").append(Long.toString(mUniqueIdGenerator.nextLong(), 36).replace('-', '_')).toString();
    }

    /**
     * Replaces entries in place and returns the same array; a null array is returned unchanged.
     */
    private static IData [] enrichedDependencies(IData [] dependencies, String targetPackageName, Map usedByMap) {
        if (dependencies != null) {
            for (int xIdx = 0; xIdx < dependencies.length; xIdx++) {
                dependencies[xIdx] = enrichedDependency(dependencies[xIdx], targetPackageName, usedByMap);
            }
            return dependencies;
        } else {
            return dependencies;
        }
    }

    /**
     * Adds targetPackageName and a fresh uniqueName to the dependency. It then records the target
     * as a user of the dependency's package: for report "A" with a dependency on "B", the map
     * entry for "B" gains "A". Dependencies without packageName are tagged but not registered.
     */
    private static IData enrichedDependency(IData dependency, String targetPackageName, Map usedByMap) {
        if (dependency != null) {
            IDataCursor xDependency_CUR = dependency.getCursor();
            IDataUtil.put(xDependency_CUR, "targetPackageName", targetPackageName);
            IDataUtil.put(xDependency_CUR, "uniqueName", getUniqueId());
            String xDependencyPackageName = IDataUtil.getString(xDependency_CUR, "packageName");
            if (xDependencyPackageName != null) {
                HashSet xReferencingPackages = (HashSet) usedByMap.get(xDependencyPackageName);
                if (xReferencingPackages == null) {
                    xReferencingPackages = new HashSet();
                }
                xReferencingPackages.add(targetPackageName);
                usedByMap.put(xDependencyPackageName, xReferencingPackages);
            }
            xDependency_CUR.destroy();
        }
        return dependency;
    }

    /**
     * Adds one to packagesCounter for each non-null report. Only the classifications "design" and
     * "runtime" set flags, and each flag adds at most one to its counter per report.
     */
    private static void doSummaryCounters(SummaryCounter holder, IData packageReport) {
        if (packageReport != null) {
            holder.packagesCounter++;
            IDataCursor xPackageReport_CUR = packageReport.getCursor();
            if (xPackageReport_CUR.first("Dependencies")) {
                IData [] xAnyTypeDependencies = (IData[]) xPackageReport_CUR.getValue();
                if (xAnyTypeDependencies != null) {
                    boolean xHasDesignedDependencies = false;
                    boolean xHasRuntimeDependencies = false;
                    for (int xIdx = 0; xIdx < xAnyTypeDependencies.length; xIdx++) {
                        IDataCursor xAnyTypeDependency_CUR = xAnyTypeDependencies[xIdx].getCursor();
                        String xClassification = IDataUtil.getString(xAnyTypeDependency_CUR, "classification");
                        if ("design".equals(xClassification)) {
                            xHasDesignedDependencies = true;
                        } else if ("runtime".equals(xClassification)) {
                            xHasRuntimeDependencies = true;
                        }
                        xAnyTypeDependency_CUR.destroy();
                    }
                    if (xHasDesignedDependencies) {
                        holder.designedDependenciesCounter++;
                    }
                    if (xHasRuntimeDependencies) {
                        holder.runtimeDependenciesCounter++;
                    }
                }
            }
            // The presence of the key alone counts, even when its array is empty.
            if (xPackageReport_CUR.first("CircularReferences")) {
                holder.circularDependenciesCounter++;
            }
            if (xPackageReport_CUR.first("UndefinedReferences")) {
                holder.UndefinedReferencesCounter++;
                IData [] xUndefinedReferences = (IData[]) xPackageReport_CUR.getValue();
                // Each undefined reference adds the nodeName from its nested Undefined record; the
                // set collapses repeats across all reports.
                for (int xIdx = 0; xIdx < xUndefinedReferences.length; xIdx++) {
                    IDataCursor xUndefinedReference_CUR = xUndefinedReferences[xIdx].getCursor();
                    IData xUndefined = IDataUtil.getIData(xUndefinedReference_CUR, "Undefined");
                    IDataCursor xUndefined_CUR = xUndefined.getCursor();
                    holder.undefinedNodes.add(IDataUtil.getString(xUndefined_CUR, "nodeName"));
                    xUndefined_CUR.destroy();
                    xUndefinedReference_CUR.destroy();
                }
            }
            xPackageReport_CUR.destroy();
        }
    }

    /**
     * Running totals for one reportSummary call, each counting packages except undefinedNodes,
     * which holds distinct node names.
     */
    private class SummaryCounter
    {
        public long packagesCounter = 0;
        public long designedDependenciesCounter = 0;
        public long runtimeDependenciesCounter = 0;
        public long circularDependenciesCounter = 0;
        public long UndefinedReferencesCounter = 0;
        public HashSet undefinedNodes = new HashSet();
    }
    // --- <<IS-END-SHARED>> ---
}
