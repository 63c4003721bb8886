package wia.pkgdepend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static talmeto.analysis.TestServer.PROJECT_PACKAGE;
import static talmeto.analysis.TestServer.doc;
import static talmeto.analysis.TestServer.get;
import static talmeto.analysis.TestServer.invoke;
import static talmeto.analysis.TestServer.load;
import static talmeto.analysis.TestServer.loadProject;
import static talmeto.analysis.TestServer.reset;

import com.wm.app.b2b.server.ACLManager;
import com.wm.data.IData;

import org.junit.Before;
import org.junit.Test;

import talmeto.analysis.Processor;

/**
 * The project's services, run by the stand-in host from the project's package.
 */
public class ServicesTest
{
    /**
     * The folder prefix shared by the three UI helper services registered in setUp.
     */
    private static final String UI = "wia.pub.pkgdepend.ui.analysis.util:";

    @Before
    public void setUp()
    {
        reset();
        // Only the services named here exist as nodes of the project's package.
        loadProject("wia.pkgdepend.about:getInfo", "wia.pkgdepend.admin:initialize",
                    "wia.pkgdepend.analysis:dependencyReport", "wia.pkgdepend.config.remote:buildRemoteAliasName",
                    "wia.pkgdepend.config.remote:filterServers", "wia.pkgdepend.util.dependencyReport:compat",
                    UI + "enrich4ui", UI + "filterToTopLevelPackagesOnly", UI + "reportSummary");
    }

    @Test
    public void dependencyReportIsRefusedWithoutLicenceAndSkipsPackagesNotEnabled() throws Exception
    {
        load("A");
        IData xPipeline = invoke("wia.pkgdepend.analysis:dependencyReport",
                                 doc("packages", new String[] {"Z", "A"}, "Config", doc("scanSystemPackages", "true")));
        assertEquals("Unlicensed: check your Service Profiler installation.", get(xPipeline, "message"));
        assertNull(get(xPipeline, "PackageReports"));

        // When none of the named packages is loaded, the pipeline comes back holding only its
        // input, with no licence message.
        xPipeline = invoke("wia.pkgdepend.analysis:dependencyReport", doc("packages", new String[] {"Z"}));
        assertEquals("{packages=[Z]}", xPipeline.toString());
    }

    @Test
    public void getInfoNamesThePackageOfTheRunningService() throws Exception
    {
        IData xPipeline = invoke("wia.pkgdepend.about:getInfo", doc());
        // loadProject created the package at version 2.1, and the licence shows as not valid.
        assertEquals(PROJECT_PACKAGE, get(xPipeline, "packageName"));
        assertEquals("2.1", get(xPipeline, "packageVersion"));
        assertEquals(Boolean.FALSE, get(xPipeline, "LicenseInfo/isValid"));
    }

    @Test
    public void initializeSetsTheAclGroupOnThePublicFolder() throws Exception
    {
        IData xPipeline = invoke("wia.pkgdepend.admin:initialize", doc());
        assertArrayEquals(new String[] {"WiaServiceProfilers"}, (String[]) get(xPipeline, "ACLs"));
        assertEquals("WiaServiceProfilers", ACLManager.getAclGroup("wia.pub.pkgdepend"));
    }

    @Test
    public void voiderIsEffectiveWhenActivatedWithoutTheNativeLibrary() throws Exception
    {
        admin.VoiderHelper xVoider = admin.getVoiderHelper();
        // The voider starts out neither activated nor effective; activating it makes it both, and
        // deactivating it returns it to neither.
        assertFalse(xVoider.isActivated() || xVoider.isEffective());
        xVoider.activate();
        assertTrue(xVoider.isActivated() && xVoider.isEffective());
        xVoider.deactivate();
        assertFalse(xVoider.isActivated() || xVoider.isEffective());
    }

    @Test
    public void buildRemoteAliasNameTakesTheFirstSuffixFound() throws Exception
    {
        IData xServers = doc("prod_b", "x", "prod_a", "y");
        // prod_c is absent and prod_a exists, so the second suffix wins; the search follows the
        // order of the suffixes, not the order of the server keys, where prod_b comes first.
        IData xPipeline = invoke("wia.pkgdepend.config.remote:buildRemoteAliasName",
                                 doc("remoteServer", "prod", "suffixes", new String[] {"_c", "_a", "_b"}, "servers", xServers));
        assertEquals("prod_a", get(xPipeline, "$alias"));

        xPipeline = invoke("wia.pkgdepend.config.remote:buildRemoteAliasName",
                           doc("remoteServer", "test", "suffixes", new String[] {"_a"}, "servers", xServers));
        // No test_a key exists, so $alias is not set.
        assertNull(get(xPipeline, "$alias"));
    }

    @Test
    public void filterServersKeepsTheAliasesWithTheSuffix() throws Exception
    {
        IData xServers = doc("hostA_r", "x", "hostB", "y");
        // hostA_r ends with the suffix and is stripped to hostA; hostB does not and is dropped.
        IData xPipeline = invoke("wia.pkgdepend.config.remote:filterServers", doc("servers", xServers, "aliasSuffix", "_r"));
        assertArrayEquals(new String[] {"hostA"}, (String[]) get(xPipeline, "logicalServerNames"));

        // Without a suffix every alias is kept unchanged.
        xPipeline = invoke("wia.pkgdepend.config.remote:filterServers", doc("servers", xServers));
        assertArrayEquals(new String[] {"hostA_r", "hostB"}, (String[]) get(xPipeline, "logicalServerNames"));
    }

    @Test
    public void compatMergesA10ReportIntoOneSortedList() throws Exception
    {
        IData xReport = doc("name", "A", "DeclaredDependencies", new IData[] {doc("packageName", "C")},
                            "DesignedDependencies", new IData[] {doc("packageName", "B")},
                            "RuntimeDependencies", new IData[] {doc("packageName", "A2")});
        // With no reportStructureVersion, compat changes xReport in place: it drops the three
        // separate lists and adds one Dependencies list, sorted A2, B, C, with a classification on
        // each entry, plus the has… flags.
        invoke("wia.pkgdepend.util.dependencyReport:compat", doc("PackageReports", new IData[] {xReport}));
        assertEquals("{name=A, hasDesignedDependencies=true, hasRuntimeDependencies=true, Dependencies=["
                     + "{classification=runtime, packageName=A2}, {classification=design, packageName=B}, "
                     + "{classification=declared, packageName=C}]}", xReport.toString());

        xReport = doc("name", "A", "DesignedDependencies", new IData[] {doc("packageName", "B")});
        // A 1.0 report is merged in the same way.
        invoke("wia.pkgdepend.util.dependencyReport:compat",
               doc("PackageReports", new IData[] {xReport}, "reportStructureVersion", "1.0"));
        assertNotNull(get(xReport, "Dependencies"));

        xReport = doc("name", "A", "DesignedDependencies", new IData[] {doc("packageName", "B")});
        // A report already at the current version is left untouched.
        invoke("wia.pkgdepend.util.dependencyReport:compat",
               doc("PackageReports", new IData[] {xReport}, "reportStructureVersion", Processor.ANALYSIS_REPORT_VERSION));
        assertEquals("{name=A, DesignedDependencies=[{packageName=B}]}", xReport.toString());
    }

    @Test
    public void enrich4uiMarksReferersAndKeepsTopLevelPackages() throws Exception
    {
        // A and B each depend on the other, B also depends on C, and Top depends on A. A's second
        // dependency has no package name.
        IData[] xReports = new IData[] {
            report("A", doc("packageName", "B", "isDeclarable", Boolean.TRUE), doc("isDeclarable", Boolean.TRUE)),
            report("B", doc("packageName", "A", "isDeclarable", Boolean.TRUE), doc("packageName", "C", "isDeclarable", Boolean.TRUE)),
            report("C"),
            report("Top", doc("packageName", "A", "isDeclarable", Boolean.TRUE))};
        // enrich4ui changes the reports in place.
        IData xPipeline = invoke(UI + "enrich4ui", doc("PackageReports", xReports));
        IData xAtoB = ((IData[]) get(xReports[0], "Dependencies"))[0];
        assertEquals("A", get(xAtoB, "targetPackageName"));
        assertTrue(((String) get(xAtoB, "uniqueName")).startsWith("_"));
        // The A to B entry gets a targetPackageName, a uniqueName starting with "_", and loses
        // isDeclarable because B depends back on A. The entry without a package name and B's
        // dependency on C stay declarable.
        assertEquals(Boolean.FALSE, get(xAtoB, "isDeclarable"));
        assertEquals(Boolean.TRUE, get(((IData[]) get(xReports[0], "Dependencies"))[1], "isDeclarable"));
        assertEquals(Boolean.TRUE, get(((IData[]) get(xReports[1], "Dependencies"))[1], "isDeclarable"));
        // B and Top depend on A, so they are A's referers.
        assertArrayEquals(new String[] {"B", "Top"}, (String[]) get(xReports[0], "listOfReferers"));
        assertEquals(4, ((IData[]) get(xPipeline, "PackageReports")).length);

        // With "TRUE", only Top, which no report depends on, is kept.
        xPipeline = invoke(UI + "enrich4ui", doc("PackageReports", xReports, "isTopLevelPackagesOnly", "TRUE"));
        assertArrayEquals(new IData[] {xReports[3]}, (IData[]) get(xPipeline, "PackageReports"));
    }

    @Test
    public void filterToTopLevelPackagesOnlyDropsReportsWithReferers() throws Exception
    {
        IData[] xReports = new IData[] {doc("name", "A", "listOfReferers", new String[] {"B"}), doc("name", "B")};
        // A has a referer and is dropped under both "true" and Boolean.TRUE.
        IData xPipeline = invoke(UI + "filterToTopLevelPackagesOnly", doc("PackageReports", xReports, "isTopLevelPackagesOnly", "true"));
        assertArrayEquals(new IData[] {xReports[1]}, (IData[]) get(xPipeline, "PackageReports"));
        xPipeline = invoke(UI + "filterToTopLevelPackagesOnly", doc("PackageReports", xReports, "isTopLevelPackagesOnly", Boolean.TRUE));
        assertArrayEquals(new IData[] {xReports[1]}, (IData[]) get(xPipeline, "PackageReports"));

        xPipeline = invoke(UI + "filterToTopLevelPackagesOnly", doc("PackageReports", xReports, "isTopLevelPackagesOnly", "TRUE"));
        // The string "TRUE" leaves both reports.
        assertEquals(2, ((IData[]) get(xPipeline, "PackageReports")).length);
    }

    @Test
    public void reportSummaryCountsThePackagesOfAnAnalysisReport() throws Exception
    {
        load("A").addNode("a:main", "FlowService", null, "b:util", "x:missing");
        load("B").addNode("b:util", "FlowService", null, "a:main", "x:missing", "y:missing");
        load("C").addNode("c:run", "FlowService", null);
        // A calls C at runtime; A and B reference each other, and both reference missing nodes.
        IData xSnapshot = doc("service-counters", doc("invocation", new IData[] {
            doc("@service", "C/c:run", "@calling-service", "A/a:main")}));
        IData[] xReports = new Processor(new String[] {"A", "B", "C"}, xSnapshot, null).getAnalysisReport();
        IData xPipeline = invoke(UI + "reportSummary", doc("PackageReports", xReports));
        // A and B have designed dependencies, only A a runtime one, and both undefined references.
        // x:missing is counted once although both packages reference it, giving two undefined
        // nodes.
        assertEquals("{PackageCounts={total=3, withDesignedDependencies=2, withRuntimeDependencies=1, "
                     + "withCircularDependencies=1, withReferencesToUndefinedNodes=2}, undefinedNodesCount=2, "
                     + "UndefinedNodes=[x:missing, y:missing]}", get(xPipeline, "ReportSummary").toString());
    }

    private static IData report(String name, IData... dependencies)
    {
        // When no dependencies are given, the Dependencies key is omitted rather than set to an
        // empty array.
        return dependencies.length == 0 ? doc("name", name) : doc("name", name, "Dependencies", dependencies);
    }
}
