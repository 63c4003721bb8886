package talmeto.analysis;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The main class that collects the dependency graph, the declared dependencies and 
 * other package information.
 * <p>
 * This class collects runtime dependencies using the runtime snapshot provided, and 
 * designtime dependencies, based on the content of the requested packages and their 
 * references.
 * <p>
 * Once the dependency graph has been built, it analyzes the declared dependencies
 * from each requested package, producing the analysis report.
 * 
 */
public class Processor {
    /**
	 * List of packages requested
	 * 
	 */
	private String[] mRequestedPackageNames = null;


    /**
     * List of packages that should be treated as "voided" when validating declarations.
     * 
     */
	private String[] mVoidedPackageNames = null;

    /**
     * A master collection holding the nodes from the dependency graph(s).
     * 
     */
	private Map mPackageNodes = new HashMap();
	
    /**
     * A list of all handled packages in the master collection of nodes, with
     * information about the analysis result for the respective package.
     * 
     */
	private Map mPackageStatusList = new HashMap();
	
    /**
     * Adapter Type-to-Package map.
     * 
     */
    private Map mAdapterTypePackages = new HashMap();

	/**
     * IData field name for the "package reports" output array
     * 
     */
	public static final String FLD_PackageReportsArray = "PackageReports";
	

    /**
	 * The public IData field name for the "report structure version" data.
	 * 
	 */
	public static final String FLD_AnalysisReporVersion = "reportStructureVersion";

    /**
     * Version of the IData report structure returned by getAnalysisReportVersion, not of any
     * analyzed package.
     */
    public static final String ANALYSIS_REPORT_VERSION = "1.1";

    // Disable default constructor
	protected Processor() {
	}


	/**
	 * Constructor.
	 * 
	 * @param packageNames
	 *            the list of package names to be analyzed.
	 * @param runtimeSnapshot
	 *            the runtime dependency snapshot for the current Integration
	 *            Server
	 * @param config
	 *            configuration options for this processor.
	 * @throws ServiceException
	 *             if errors occur while loading runtime and/or design-time
	 *             dependencies.
	 */
	public Processor(String[] packageNames, IData runtimeSnapshot, ProcessorOptions config) throws ServiceException {
        super();

        if (packageNames == null || packageNames.length == 0) {
            throw new IllegalArgumentException("A list of 'packageNames' is required");
        }
        if (config == null) {
            mphConfig = new ProcessorOptions();
        }
        else {
            mphConfig = config;
        }
        mRequestedPackageNames = packageNames;
        // Sorts the caller's array in place, because the same reference is kept; getAnalysisReport
        // binary-searches it. A null element would make the sort throw.
        Arrays.sort(mRequestedPackageNames);

        // Get voided packages as configured and sort the array for future binary search
        mVoidedPackageNames = mphConfig.getVoidedPackages();
        if (mVoidedPackageNames != null && mVoidedPackageNames.length > 0) {
            // Sorts the array held by the options object in place; isVoidedPackage depends on this
            // order for its binary search.
            Arrays.sort(mVoidedPackageNames);
        }
        else {
            // An empty array means nothing is voided, and binarySearch never sees a null array.
            mVoidedPackageNames = new String[0];
        }

        // The adapter map is filled before any nodes are loaded, so it is complete when
        // design-time visits run.
        loadAdapterTypePackages();
        // Runtime nodes enter the master collection first, while it is still empty. This keeps the
        // RTNode cast in resolveRTNode valid, and later getNode calls see these entries.
        loadRuntimeNodes(runtimeSnapshot);
        
        for (int xIdx = 0; xIdx < mRequestedPackageNames.length; xIdx++) {
            loadDesigntimeNodes(mRequestedPackageNames[xIdx]);
        }

        // In report-all mode, declared dependencies are analyzed for every package with a status
        // at this point, not only the requested ones.
        String[] xPackageNames = mRequestedPackageNames;
        if (mphConfig.isReportAllScannedPackages()) {
            Vector xAux = new Vector();
            
            Iterator xItr = mPackageStatusList.values().iterator();
            while (xItr.hasNext()) {
                xAux.add( ((PackageAnalysisStatus)xItr.next()).getPackageName() );
            }
            
            // The names are copied out before analysis starts. getPackageStatus may add entries to
            // mPackageStatusList, and iterating that map directly while it grows would fail.
            xPackageNames = (String[])xAux.toArray(new String[0]);
        }
        
        // Declared dependencies are analyzed only after the whole graph has been built.
        for (int xIdx = 0; xIdx < xPackageNames.length; xIdx++) {
            loadDeclaredPackages(xPackageNames[xIdx]);
        }
    }

    /**
     * Never null once the constructor has run; a null config is replaced by defaults.
     */
    private ProcessorOptions mphConfig = null;
    
    /**
     * Return the processor's configuration settings.
     * 
     * @return
     */
	public ProcessorOptions getConfig() {
        return mphConfig;
    }
    
	/**
	 * Produces the dependency analysis report.
	 * <p>
	 * This method produces a list of {@link PackageAnalysisStatus} objects based
	 * on the {@link #mRequestedPackageNames} that is then transformed into a
	 * set of IData objects.
	 * 
	 * @return a list of IData objects containing the detailed analysis response
	 *         for each package.
	 */
	public IData[] getAnalysisReport() {
        
		Vector xPackageReports = new Vector();
        
        // Entries come out in HashMap order, so report order is not defined in this mode.
        if (mphConfig.isReportAllScannedPackages()) {
            
            Iterator xItr = mPackageStatusList.values().iterator();
            while (xItr.hasNext()) {
                PackageAnalysisStatus xPAS = (PackageAnalysisStatus)xItr.next();
                boolean xIsReportable = false;
                
                // Requested packages are always reported. This relies on the sort done in the
                // constructor.
                if (Arrays.binarySearch(mRequestedPackageNames, xPAS.getPackageName()) >= 0) {
                    xIsReportable = true;
                }
                else if (xPAS.isVisited()) {
                    if (xPAS.isSystem()) {
                        xIsReportable = mphConfig.isScanningSystemPackages();
                    }
                    else {
                        xIsReportable = true;
                    }
                }
                
                if (xIsReportable) {
                    xPackageReports.add(xPAS.asIData());
                }
            }
        }
        else {
            for (int xIdx = 0; xIdx < mRequestedPackageNames.length; xIdx++) {
                // Every requested package already has a status from the constructor, so this
                // lookup does not create new entries.
                xPackageReports.add(getPackageStatus(mRequestedPackageNames[xIdx]).asIData());
            }
        }
		
        return (IData[])xPackageReports.toArray(new IData[0]);
	}

    /**
     * Return the data structure/format version for the analysis report.
     * <p>
     * This is not the version of the (analyzed) package.
     * 
     * @return the analysis report version.
     */
	public String getAnalysisReportVersion() {
        return ANALYSIS_REPORT_VERSION;
    }
    
	/**
	 * Returns an indication if the specified package name is flagged as a "voided package".
	 * 
	 *  @return true if packageName is considered voided, false otherwise.
	 */	
	public boolean isVoidedPackage(String packageName) {
        // Relies on the array being sorted and non-null, which the constructor guarantees.
        if (Arrays.binarySearch(mVoidedPackageNames, packageName) > -1) {
            return true;
        }
        return false;
	}
	
	/**
	 * Returns the package name that corresponds to the given adapter type, if it
	 * can be identified.
	 * <p>
	 * The adapter type provides a link to the release notes URL, which in turn
	 * identifies the package associated with said adapter.
	 * <p>
	 * The adapter type map is loaded when the processor is constructed.
	 * 
	 * @param adapterType the adapter type used as key
	 * @return
	 * 		if the adapter type is collected and it is associated with a package, 
	 * 		its package name is returned, otherwise "#unknown#".
	 */
	String getAdapterPackageName(String adapterType) {
        
        String xResult = (String)mAdapterTypePackages.get(adapterType);
        if (xResult == null) {
            // Also returned for types absent because the adapter services were missing or failed.
            xResult = WmNodeId.UNKNOWN_PACKAGE_NAME;
        }
        
		return xResult;
	}
	
	/**
	 * Returns a reference to the status object for the requested package
	 * or creates and adds one it it's missing.
	 * <p>
	 * Newly created status objects receive the package version, or an error
	 * message if the package cannot be found.
	 * 
	 */
	PackageAnalysisStatus getPackageStatus(String packageName) {
        PackageAnalysisStatus xResult = (PackageAnalysisStatus)mPackageStatusList.get(packageName); 
        // The status is stored in finally, so a missing package or a lookup error is recorded
        // once. Later calls return that entry instead of retrying.
        if (xResult == null) {
            try {
                xResult = new PackageAnalysisStatus(packageName);
            
                com.wm.app.b2b.server.Package xPackage = PackageManager.getPackage(packageName);
                if (xPackage != null) {
                    xResult.setVersion(xPackage.getVersion());
                }
                else {
                    xResult.setErrorMessage("Package does not exist or is not enabled");
                }
            }
            catch (Throwable e) {
                xResult.setErrorMessage(e.getMessage());
            }
            finally {
                mPackageStatusList.put(packageName, xResult);
            }
        }
		return xResult;
	}	
	

	/**
	 * Collects runtime dependencies from the running invocation snapshot.
	 * <p>
	 * Uses a {@link RuntimeNodesLoader} to walk the runtime invocation tree.
	 * 
	 */
	private void loadRuntimeNodes(IData runtimeSnapshot) {

        // With no snapshot, the graph has design-time dependencies only.
        if (runtimeSnapshot == null) {
            return;
        }
        
        RuntimeNodesLoader xRTNL = new RuntimeNodesLoader(runtimeSnapshot);
        xRTNL.execute();
    }

    /**
     * The runtime invocations loader engine class. 
     * 
     */
    private class RuntimeNodesLoader {
        private IData mSnapshot = null;
        
        public RuntimeNodesLoader(IData runtimeSnapshot) {
            mSnapshot = runtimeSnapshot;
        }
        
        public void execute() {
            if (mSnapshot == null) {
                return;
            }
        
            IDataCursor xPipeline_CUR = mSnapshot.getCursor();
      	    // Expects service-counters/invocation as an array of root invocations. Without either
      	    // key, nothing is loaded.
      	    if (xPipeline_CUR.first("service-counters")) {
               
                IData xServiceCounters = (IData)xPipeline_CUR.getValue();
                IDataCursor xServiceCounters_CUR = xServiceCounters.getCursor();
                if (xServiceCounters_CUR.first("invocation")) {
                    IData[] xRootInvocations = (IData[])xServiceCounters_CUR.getValue();
                    
      		        for (int xIdx = 0; xIdx < xRootInvocations.length; xIdx++) {
                        // Roots get a null caller, so loadInvocation falls back to their
                        // @calling-service attribute.
                        loadInvocation(xRootInvocations[xIdx], null);
                    }
                }
        		xServiceCounters_CUR.destroy();
            }
            xPipeline_CUR.destroy();
        }

    
    	/**
    	 * Recursively loads RTNode objects for child invocations.
    	 */
    	private void loadChildInvocations(IData pipeline, RTNode caller) {
    
            IDataCursor xPipeline_CUR = pipeline.getCursor();
            if (xPipeline_CUR.first("child-invocations")) {
    
                IData xChildInvocations = (IData)xPipeline_CUR.getValue();
    
                IDataCursor xChildInvocations_CUR = xChildInvocations.getCursor();
                if (xChildInvocations_CUR.first("invocation")) {
                    IData[] xChildInvocationList = (IData[])xChildInvocations_CUR.getValue();
                    
                    for (int xIdx = 0; xIdx < xChildInvocationList.length; xIdx++) {
                        // Each child records the enclosing invocation's node as its caller, so
                        // recursion depth follows the snapshot's nesting.
                        loadInvocation(xChildInvocationList[xIdx], caller);
                    }
                }
                xChildInvocations_CUR.destroy();
            }
            xPipeline_CUR.destroy();
    	}
    
    	
    	private void loadInvocation(IData invocationDoc, RTNode caller) {
    
            IDataCursor xInvocationDoc_CUR = invocationDoc.getCursor();
            
            String xService = IDataUtil.getString(xInvocationDoc_CUR, "@service");
            try{
                RTNode xNode = resolveRTNode(new WmNodeId(xService));
                
                // Only root invocations fall back to @calling-service; children always have a
                // caller. If the calling node cannot be resolved, the node is still kept, without
                // an incoming edge.
                if (caller == null) {
                    String xCallingService = IDataUtil.getString(xInvocationDoc_CUR, "@calling-service");
                    if (xCallingService != null) {
                        try {
                            caller = resolveRTNode(new WmNodeId(xCallingService));
                        }
                        catch (ServiceException e) {
                            // Cannot resolve the calling node - not a big deal
                            // for this type of dependency
                        }
                    }
                }
                if (caller != null) {
                    caller.addReferenced(xNode);
                }
                
                // If the service cannot be resolved, the exception skips this invocation and its
                // whole subtree.
                loadChildInvocations(invocationDoc, xNode);
            }
            catch (ServiceException e) {
                // Target node cannot be resolved; the invocation is skipped
            }
    		// Placed after the try so the cursor is released on both paths, since ServiceException
    		// is caught.
    		xInvocationDoc_CUR.destroy();
    	}

    
    	private RTNode resolveRTNode(WmNodeId serviceId) throws ServiceException {

            // Nodes are keyed by node name, so repeated invocations of the same service share one
            // RTNode and accumulate edges.
            RTNode xResult = (RTNode)mPackageNodes.get(serviceId.getNodeName());
            if (xResult == null) {
                xResult = new RTNode(serviceId.getNodeName(),
                                     WmDataHelper.getNodeType(serviceId.getNodeName()),
                                     serviceId.getPackageName());
                mPackageNodes.put(serviceId.getNodeName(), xResult);
            }
    		return xResult;
    	}
    
    }

    /**
	 * Loads the adapter type-to-package map from the deployed adapters.
	 * <p>
	 * If the adapter services are not available, or any error occurs, the map
	 * stays incomplete and the affected adapter references are reported as "unknown".
	 */
	private void loadAdapterTypePackages() {
	
        NSName xAdapterListServiceName = NSName.create("wm.art.adapter.deployment:getAdapterTypeList");
        BaseService xAdapterListService = Namespace.getService(xAdapterListServiceName);
        NSName xAdapterDataServiceName = NSName.create("wm.art.admin:retrieveAdapterTypeData");
        BaseService xAdapterDataService = Namespace.getService(xAdapterDataServiceName);
        
        // Both services are needed: one lists the types, the other resolves each type's package.
        if (xAdapterListService == null || xAdapterDataService == null) {
            // Unable to locate the desired adapter services in this installation.
            // We will report all adapter references as "unknown".
            return;
        }
        
		try {
            IData xServiceOutput = Service.doInvoke(xAdapterListServiceName, null);
            if (xServiceOutput != null) {
                
                String[] xAdapterTypes = null;
                IDataCursor xServiceOutput_CUR = xServiceOutput.getCursor();
                if (xServiceOutput_CUR.first("AdapterTypeList")) {
                    xAdapterTypes = (String[])xServiceOutput_CUR.getValue();
                }
                xServiceOutput_CUR.destroy();
            
                if (xAdapterTypes != null && xAdapterTypes.length > 0) {
                    for (int xIdx = 0; xIdx < xAdapterTypes.length; xIdx++) {
                        
                        IData xServiceInput = IDataFactory.create();
                        IDataCursor xServiceInput_CUR = xServiceInput.getCursor();
                        xServiceInput_CUR.insertAfter("adapterTypeName", xAdapterTypes[xIdx]);
                        xServiceInput_CUR.destroy();
                        
                        // If any invocation throws, the remaining types are abandoned, but entries
                        // already added stay in the map.
                        xServiceOutput = Service.doInvoke(xAdapterDataServiceName, xServiceInput);
                        if (xServiceOutput != null) {
                            String xReleaseNotesUrl = null;
                        
                            IDataCursor xServiceOutput_CUR1 = xServiceOutput.getCursor();
                            if (xServiceOutput_CUR1.first("RELEASENOTEURL")) {
                                xReleaseNotesUrl = (String)xServiceOutput_CUR1.getValue();
                            }
                            xServiceOutput_CUR1.destroy();
                            
                            // The URL comes in as "/packagename/pub...", etc.
                            // so we need to extract the "packagename" portion which is the
                            // 1st item right after the first "/" all the way to the next "/"
                            if (xReleaseNotesUrl != null && xReleaseNotesUrl.startsWith("/")) {
                                int xSepPosition = xReleaseNotesUrl.indexOf("/", 1);
                                if (xSepPosition > 0) {
                                    // Example: "/PkgA/pub/notes.html" maps to "PkgA". A URL with
                                    // no second slash, such as "/PkgA", is skipped.
                                    mAdapterTypePackages.put(xAdapterTypes[xIdx], xReleaseNotesUrl.substring(1, xSepPosition));
                                }
                            }
                        }
        			}
                }
            }
		} 
		catch (Exception e) {
            // Very Bad...
        }
	}

    /**
	 * Collects design time dependencies of a package by visiting it within
	 * the current graph.
	 * 
     * @param packageName the package to process.
     * @throws ServiceException if there's a problem referencing a node or accessing its content.
	 */
	private void loadDesigntimeNodes(String packageName) throws ServiceException {
        // First, "visit" or load/collect the package within the current graph
        //
        PackageAnalysisStatus xPackageStatus = getPackageStatus(packageName);
    	// Visiting with a null caller starts the package as a root of the design-time graph.
    	xPackageStatus.visit(this, null);
	}
    

	private void loadDeclaredPackages(String packageName) {
    	PackageAnalysisStatus xPackageStatus = getPackageStatus(packageName);
        // Creates a status entry if the package has none yet.
        xPackageStatus.analyzeDeclaredDependencies(this);
    }
	

    
	
	/* =================================================
	 * 
	 * Support methods
	 * 
	 * =================================================
	 */

	/**
	 * Returns the node mapped on the master node collection.
	 * 
	 * @param nodeName
	 *            the name of the requested node
	 * @return a reference to the found object, or null.
	 */
	protected BasicNode getNode(String nodeName) {
		// May return an RTNode loaded from the runtime snapshot.
		return (BasicNode)mPackageNodes.get(nodeName);
	}

	/**
	 * Sets the node in the master node collection.
	 * 
	 * @param newValue
	 *            the node being added to this map.
	 */
	protected void setNode(BasicNode newValue) {
		// Replaces any node already stored under the same name, including a runtime node.
		mPackageNodes.put(newValue.getName(), newValue);
	}
	

	
	
}
