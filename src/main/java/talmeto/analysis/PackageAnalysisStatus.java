package talmeto.analysis;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

/**
 * Stores temporary data about package analysis.
 */
class PackageAnalysisStatus implements DependAnalysisConstants
{
  //---------------------------------------------------
  // Constructors
  
  protected PackageAnalysisStatus() {}
  
  /**
   * Constructor.
   * 
   * @param packageName The name of the package to be analyzed.
   */
  public PackageAnalysisStatus(String packageName) {
    // Only null is refused; a blank name is accepted here, unlike in Dependency.
    if (packageName == null)
      throw new IllegalArgumentException("'packageName' is required");
    mphPackageName = packageName;
    
    // Count the package as system regardless of the "scanSystemPackages" setting
    mphSystem = WmDataHelper.isSystemPackage(packageName);
  }
  //---------------------------------------------------
  // Attributes with get/set methods
  private String mphPackageName;
  public String getPackageName()
  {
    return mphPackageName;
  }
  
  /**
   * Placeholder returned until setVersion is called.
   */
  private String mphVersion = "?.?";
  public String getVersion()
  {
    return mphVersion;
  }
  public void setVersion(String newValue)
  {
    mphVersion = newValue;
  }
  
  private boolean mphSystem = false;
  public boolean isSystem()
  {
    return mphSystem;
  }

  /**
   * A value of "true" just indicates that this package has been visited by the Processor. A visited package may or
   * may not have errors ({@link #isWithError()} will tell us that) and may or may not have dependencies. 
   */
  private boolean mphVisited = false;
  public boolean isVisited()
  {
    // A package with an error counts as visited, so visit() skips it.
    if (mphVisited || isWithError())
      return true;
    else
      return false;
  }

  /**
   * List of real packages upon which this package depends.
   */
  private HashMap mphDependencies = new HashMap();
  public Dependency[] getDependencies()
  {
    // HashMap order is unspecified; asIData sorts the output by package name.
    return (Dependency[])mphDependencies.values().toArray(new Dependency[0]);
  }

  /**
   * List of real dependencies that somehow involve a circular sequence of packages upon which this package, in
   * turn, depends.
   */
  private Vector mphCircularReferences = new Vector();
  public CircularReference[] getCircularReferences()
  {
    return (CircularReference[])mphCircularReferences.toArray(new CircularReference[0]);
  }
  
  /**
   * List of declared dependencies that somehow involve a circular sequence of packages upon which this package, in
   * turn, depends.
   */
  private Vector mphCircularDeclarations = new Vector();
  public Stack[] getCircularDeclarations()
  {
    return (Stack[])mphCircularDeclarations.toArray(new Stack[0]);
  }

  /**
   * List of packages upon which this package has declared a dependency.
   */
  private boolean mIsDeclaredDependenciesLoaded = false;
  private Dependency[] mphDeclaredDependencies;
  public Dependency[] getDeclaredDependencies()
  {
    // Loaded once. A null result is cached too, because the flag is set either way.
    if (!mIsDeclaredDependenciesLoaded) {
      mphDeclaredDependencies = WmDataHelper.getRequiredPackages(getPackageName());
      mIsDeclaredDependenciesLoaded = true;
    }
    return mphDeclaredDependencies;
  }
  
  // Undefined referenced nodes
  private Vector mphUndefinedReferencedNodes = new Vector();
  
  public Stack[] getUndefinedReferencedNodes()
  {
    // Each stack holds the referring node at the bottom and the undefined node on top. asIData
    // reads both from these same stack objects and leaves them in place.
    return (Stack[])mphUndefinedReferencedNodes.toArray(new Stack[0]);
  }
  
  // Unexpected error messages
  private String mphErrorMessage;
  public String getErrorMessage()
  {
    return mphErrorMessage;
  }
  public void setErrorMessage(String newValue)
  {
    mphErrorMessage = newValue;
  }
  public boolean isWithError()
  {
    if (mphErrorMessage != null)
      return true;
    else
      return false;
  }
  //---------------------------------------------------
  // Scanner
  
  /**
   * Core code. This method controls the ispackage scanning, fulfills the package data structure, during that
   * recursive process, detects the problems and analyzes the results.
   * 
   * @param source The source of information.
   * @param runningCallStack The stack of nodes that led to this visit, with the referring node on top.
   */
  public void visit(Processor source, Stack runningCallStack) 
  throws ServiceException
  {
    // Update the list of visitors
    setVisitor(runningCallStack);

    // If this is a voided package, just skip it.
    if (source.isVoidedPackage(getPackageName()))
      return;
    
    // Now let's see if this package has already been visited in this session. If it has, don't
    // carry on the following process.
    if (isVisited())
      return;
    
    // If this is a system package that is not to be scanned, mark it as visited and skip it.
    if (isSystem() && !source.getConfig().isScanningSystemPackages()) {
      // No dependencies are gathered for it, and later visits return at once.
      mphVisited = true;
      return;
    }
    
    // Let's check the circular references. Don't proceed if there are circular references.
    if (runningCallStack == null) {
      // A root call has no referer to pop and gets no circular check.
      runningCallStack = new Stack();
    }
    else if (checkForCircularReferences(runningCallStack)) {
      // checkForCircularReferences leaves the stack as it found it, so returning here needs no
      // restore.
      return;
    }
    
    // Reaching this line means that this visit may contain some new information about this package.
    // It is really necessary to reprocess this package.
    
    BasicNode xCurrentPageReferer = null;
    if (runningCallStack.size() > 0) {
      // The top frame is the node that led here. It is pushed back at the end, so the caller sees
      // the stack unchanged.
      xCurrentPageReferer = (BasicNode)runningCallStack.pop();
    }
    BasicNode[] xPackageNodes = WmDataHelper.getAllPackageNodes(getPackageName());
    
    if (xPackageNodes != null) {
      for (int xIdxReferer = 0; xIdxReferer < xPackageNodes.length; ++xIdxReferer) {

        // Let's get the node from our collection. If it lacks a value, put the newly
        // gathered node object to it.
        BasicNode xCurrentNode = xPackageNodes[xIdxReferer]; // Why this: In case there is no available BasicNode.
        // The first node seen under a name is registered, and later ones reuse the saved
        // definition, so the expansion below runs once per name. A saved node that is neither
        // RTNode nor DTNode leaves the fresh node in use.
        BasicNode xSavedNode = source.getNode(xPackageNodes[xIdxReferer].getName());
        if (xSavedNode == null) {
          source.setNode(xPackageNodes[xIdxReferer]);
        }
        else {
          // Reuse the already saved definition; a saved RTNode is wrapped in a DTNode.
          if (xSavedNode instanceof RTNode)
            xCurrentNode = new DTNode((RTNode)xSavedNode);
          else if (xSavedNode instanceof DTNode)
            xCurrentNode = xSavedNode;
        }
        
        BasicNode[] xChildNodes = null;
        // A complete node already carries its children and referers from an earlier visit.
        if (!xCurrentNode.isComplete()) {
          if (xCurrentNode instanceof DTNodeTemplate) {
            // From a Template type DTNode, we can get the referenced services easily.
            xChildNodes = WmDataHelper.getDSPReferencedServices((DTNodeTemplate)xCurrentNode);
          }
          else if (xCurrentNode instanceof DTNodeDSP) {
            xChildNodes = WmDataHelper.getDSPReferencedServices((DTNodeDSP)xCurrentNode);
          }
          else if (WmDataHelper.NODE_TYPE_NAME_ADAPTERCONNECTION.equals(xCurrentNode.getType())) {
            String xAdapterType = WmDataHelper.getAdapterType(xCurrentNode.getName());
            String xAdapterPackageName = source.getAdapterPackageName(xAdapterType);
            // #unknown# marks an adapter type that no package on the server provides. It is
            // reported as an undefined reference.
            if (WmNodeId.UNKNOWN_PACKAGE_NAME.equals(xAdapterPackageName)) {
              // The AdapterType cannot be found in the ispackages on the server:
              Stack xAuxUndef = new Stack();
              xAuxUndef.push(xCurrentNode); // The '-1' element is the referer.
              xAuxUndef.push(new DTNode("(AdapterType)" + xAdapterType, WmDataHelper.NODE_TYPE_NAME_ADAPTERTYPE, WmNodeId.UNKNOWN_PACKAGE_NAME));
              mphUndefinedReferencedNodes.add(xAuxUndef);
            }
            else {
              PackageAnalysisStatus xChildPAS = source.getPackageStatus(xAdapterPackageName);
              // An adapter dependency is always recorded as declarable. xChildNodes stays null
              // here, so only the children the node already holds are followed.
              Dependency xCurrentDep = new AdapterDependency(xChildPAS.getPackageName(), xChildPAS.getVersion());
              xCurrentDep.setDeclarable(true);
              mphDependencies.put(xChildPAS.getPackageName(), xCurrentDep);
            }
          }
          else {
            xChildNodes = WmDataHelper.getReferencedNodes(xCurrentNode.getName(), false);
          }
          
          if (xChildNodes != null) {
            // The node may already hold a list of child nodes. We don't want to ignore that
            // information so we will just add the already existing child nodes.
            BasicNode[] xDefinedChildren = xCurrentNode.getReferenced();
            xCurrentNode.setReferenced(xChildNodes);
            xCurrentNode.addReferenced(xDefinedChildren);
            xChildNodes = xCurrentNode.getReferenced();
          }
          else {
            xChildNodes = xCurrentNode.getReferenced();
          }
          // Make sure every child node knows "xCurrentNode" as one of its referers.
          if (xChildNodes != null) {
            for (int xIdx = 0; xIdx < xChildNodes.length; ++xIdx) {
              xChildNodes[xIdx].addReferer(xCurrentNode);
            }
          }

          xCurrentNode.setComplete(true);
        }
        else {
          xChildNodes = xCurrentNode.getReferenced();
        }
        // At this point, we should have a list of child nodes.
        
        // If any child node has an unknown package assignment, we should handle it as a special case.
        Vector xAuxReferenced = new Vector();
        for (int xIdx = 0; xIdx < xChildNodes.length; ++xIdx) {
          // Only children in other packages matter. Same-package children are not followed, and
          // children in unknown or voided packages are reported as undefined instead of visited.
          if (!xChildNodes[xIdx].getPackageName().equals(xCurrentNode.getPackageName())) {
            if (WmNodeId.UNKNOWN_PACKAGE_NAME.equals(xChildNodes[xIdx].getPackageName()) || source.isVoidedPackage(xChildNodes[xIdx].getPackageName())) {
              Stack xAuxUndef = new Stack();
              xAuxUndef.push(xCurrentNode); // The '-1' element is the referer.
              xAuxUndef.push(xChildNodes[xIdx]);
              mphUndefinedReferencedNodes.add(xAuxUndef);
            }
            else {
              xAuxReferenced.add(xChildNodes[xIdx]);
            }
          }
        }
        xChildNodes = (BasicNode[])xAuxReferenced.toArray(new BasicNode[0]);

        // During each child visit the stack ends [..., current node, child node]. setVisitor reads
        // the current node to record this package as a visitor, and the child's visit pops the
        // child node as its referer.
        runningCallStack.push(xCurrentNode); // WE PUSH!!!
        
        for (int xIdxChild = 0; xIdxChild < xChildNodes.length; ++xIdxChild) {
          PackageAnalysisStatus xChildPAS = source.getPackageStatus(xChildNodes[xIdxChild].getPackageName());
            
          runningCallStack.push(xChildNodes[xIdxChild]); // WE PUSH
          xChildPAS.visit(source, runningCallStack);
          runningCallStack.pop(); // WE POP
          
          // Once we get the new version, let's record it.
          Dependency xCurrentDep = (Dependency)mphDependencies.get(xChildPAS.getPackageName());
          if (xCurrentDep == null) {
            // The first reference to a package sets the type: runtime if that node is an RTNode,
            // design otherwise; a later design reference makes it design. A package blamed in an
            // earlier circular reference is not declarable.
            if (xChildNodes[xIdxChild] instanceof RTNode)
              xCurrentDep = new Dependency(xChildPAS.getPackageName(), xChildPAS.getVersion(), RUNTIME_DEPENDENCY_TYPE);
            else
              xCurrentDep = new Dependency(xChildPAS.getPackageName(), xChildPAS.getVersion(), DESIGNTIME_DEPENDENCY_TYPE);
            xCurrentDep.setDeclarable(!mCircularBlamedPackages.contains(xChildPAS.getPackageName()));
            mphDependencies.put(xChildPAS.getPackageName(), xCurrentDep);
          }
          else {
            if (xCurrentDep.getType() == RUNTIME_DEPENDENCY_TYPE && !(xChildNodes[xIdxChild] instanceof RTNode)) {
              xCurrentDep.setType(DESIGNTIME_DEPENDENCY_TYPE);
            }
            // The child status may hold a newer version; a null version leaves the old one.
            xCurrentDep.setVersion(xChildPAS.getVersion());
          }
          
        } // for (int xIdxChild = 0; xIdxChild < xChildNodes.length; ++xIdxChild)
        
        runningCallStack.pop(); // WE POP
      } // for (int xIdxReferer = 0; xIdxReferer < xPackageNodes.length; ++xIdxReferer)
    } // if (xPackageNodes != null)
    if (xCurrentPageReferer != null)
      runningCallStack.push(xCurrentPageReferer);
    
    // Set only after the whole scan, so isVisited does not stop a package that is still being
    // scanned. Re-entry through a loop is caught by checkForCircularReferences instead.
    mphVisited = true;
  }
  
  /**
   * For each declared dependency, search the declared-dependency graph for a path back to this
   * package. Any path found is kept as a circular declaration, and then the declaration itself is
   * recorded.
   */
  void analyzeDeclaredDependencies(Processor source)
  {
    Dependency[] xDD = getDeclaredDependencies();
    if (xDD != null) {
      Stack xLoadStack = new Stack();
      for (int xIdx = 0; xIdx < xDD.length; ++xIdx) {
        xLoadStack.push(xDD[xIdx]); // Load
        Stack xDepPath = analyzeDeclaredDependencies(source, getPackageName(), xLoadStack);
        xLoadStack.pop(); // Unload
        if (xDepPath != null) {
          mphCircularDeclarations.add(xDepPath);
        }
        setDeclaredDependency(source, xDD[xIdx]);
      }
    }
  }
  //---------------------------------------------------
  // Support methods
  private Set mCircularBlamedPackages = new HashSet();
  /**
   * Scans the frames below the referer, bottom to top, for the first frame of this package; that
   * frame and everything above it form the path. Example: visiting A with stack [A.x, B.y, B.z,
   * A.w] pops A.w and finds A.x. The path is [A.x, B.y, B.z], B is blamed as the last frame, and
   * A.w is then appended. The type is runtime if the referer or any path frame is an RTNode. Every
   * package on the path is added to the blamed set, this one included.
   */
  private boolean checkForCircularReferences(Stack runningCallStack)
  {
    // We have to examine if we are being called by one of our own dependencies.
    boolean xResult = false;
    BasicNode xRefererNode = (BasicNode)runningCallStack.pop();
    Stack xCircularPath = null;
    int xDependencyType = xRefererNode instanceof RTNode ? RUNTIME_DEPENDENCY_TYPE : DESIGNTIME_DEPENDENCY_TYPE;
    
    // Keep the frames from the first one that belongs to this package onwards.
    for (Iterator xItr = runningCallStack.iterator(); xItr.hasNext(); ) {
      BasicNode xFrame = (BasicNode)xItr.next();
      if (!xResult) {
        xResult = xFrame.getPackageName().equals(getPackageName());
        if (xResult) {
          xCircularPath = new Stack();
        }
      }
      if (xCircularPath != null) {
        xCircularPath.push(xFrame);
        if (xFrame instanceof RTNode)
          xDependencyType = RUNTIME_DEPENDENCY_TYPE;
      }
    }
    if (xCircularPath != null) {
      String xCircularBlame = ((BasicNode)xCircularPath.peek()).getPackageName();
      for (Iterator xItr = xCircularPath.iterator(); xItr.hasNext(); ) {
        mCircularBlamedPackages.add(((BasicNode)xItr.next()).getPackageName());
      }
      xCircularPath.push(xRefererNode);
      mphCircularReferences.add(new CircularReference(xCircularBlame, xCircularPath, xDependencyType));
      Dependency xCurrentDep = (Dependency)mphDependencies.get(xCircularBlame);
      // A dependency already recorded on the blamed package stops being declarable.
      if (xCurrentDep != null)
        xCurrentDep.setDeclarable(false);
    }
    // Put the referer back so the stack is unchanged for the caller.
    runningCallStack.push(xRefererNode);
    return xResult;
  }
  
  /**
   * Depth-first search where the top of loadStack is the dependency being explored. It returns a
   * copy of the stack plus the dependency that names referencePackageName, or null. The first path
   * found ends the search. A package already lower on the stack closes a loop that does not lead
   * back to referencePackageName, so it gives null.
   */
  private Stack analyzeDeclaredDependencies(Processor source, String referencePackageName, Stack loadStack)
  {
    Stack xResult = null;
    Dependency xTopOfStack = (Dependency)loadStack.peek();
    for (int xIdx = 0; xIdx < loadStack.size() - 1; ++xIdx)
      if (((Dependency)loadStack.elementAt(xIdx)).getPackageName().equals(xTopOfStack.getPackageName()))
        return xResult;
    PackageAnalysisStatus xPAS = source.getPackageStatus(xTopOfStack.getPackageName());
    Dependency[] xDD = xPAS.getDeclaredDependencies();
    if (xDD != null) {
      for (int xIdx = 0; xIdx < xDD.length; ++xIdx) {
        if (referencePackageName.equals(xDD[xIdx].getPackageName())) {
          xResult = new Stack();
          xResult.addAll(loadStack);
          xResult.push(xDD[xIdx]);
        }
        else {
          loadStack.push(xDD[xIdx]); // Load
          xResult = analyzeDeclaredDependencies(source, referencePackageName, loadStack);
          loadStack.pop(); // Unload
        }
        if (xResult != null)
          return xResult;
        // Reached only when this branch gave no path; the explored package then records the
        // declaration.
        xPAS.setDeclaredDependency(source, xDD[xIdx]);
      }
    }
    return xResult;
  }
  
  /**
   * The declared entry replaces any design or runtime entry for the same package. It takes over
   * the adapter flag of an existing AdapterDependency.
   */
  private void setDeclaredDependency(Processor source, Dependency dependencyOf)
  {
    Dependency xExistingDependency = (Dependency)mphDependencies.get(dependencyOf.getPackageName());
    if (xExistingDependency != null && xExistingDependency instanceof AdapterDependency) {
      // We will carry the information about being an adapter or not.
      dependencyOf.setAdapter(xExistingDependency.isAdapter());
    }
    
    // With excess reporting on, a declaration is effective only for an adapter, or when the
    // declared package was reached from this package during visit(). With it off, every
    // declaration is effective.
    if (source.getConfig().isReportExcessDeclarations()) {
      if (dependencyOf.isAdapter()) {
        dependencyOf.setEffective(true);
      }
      else if (source != null) {
        PackageAnalysisStatus xPAS = source.getPackageStatus(dependencyOf.getPackageName());
        if (xPAS != null && xPAS.isVisitor(getPackageName())) {
          dependencyOf.setEffective(true);
        }
      }
    }
    else {
      dependencyOf.setEffective(true);
    }
    mphDependencies.put(dependencyOf.getPackageName(), dependencyOf);
    // Marks this package visited, so a later visit() returns at once.
    mphVisited = true;
  }

  //---------------------------------------------------
  // IData
  public IData asIData()
  {
    IData xResult = IDataFactory.create();
    IDataCursor xResult_CUR = xResult.getCursor();
    xResult_CUR.insertAfter("name", getPackageName());
    xResult_CUR.insertAfter("version", getVersion());
    String xDescription = WmDataHelper.getPackageDescription(getPackageName());
    if (xDescription != null && xDescription.trim().length() > 0)
      xResult_CUR.insertAfter("description", xDescription);
    
    // Do we have any error message attached?
    if (isWithError()) {
      xResult_CUR.insertAfter("message", getErrorMessage());
    }
    
    // For the dependencies, we will do a sorted presentation.    
    Dependency[] xSettableDependencies = getDependencies();
    if (xSettableDependencies != null) {
      boolean xIsAdapterDependent = false;
      boolean xHasDesignedDependencies = false;
      boolean xHasRuntimeDependencies = false;
      boolean xHasUselessDeclarations = false;
      Vector xAuxiliar = new Vector();
      for (int xIdx = 0; xIdx < xSettableDependencies.length; ++xIdx) {
        xAuxiliar.add(xSettableDependencies[xIdx].toIData());
        if (xSettableDependencies[xIdx].isAdapter())
          xIsAdapterDependent = true;
        if (xSettableDependencies[xIdx].getType() == DESIGNTIME_DEPENDENCY_TYPE)
          xHasDesignedDependencies = true;
        else if (xSettableDependencies[xIdx].getType() == RUNTIME_DEPENDENCY_TYPE)
          xHasRuntimeDependencies = true;
        // A declaration that is not effective is reported as useless.
        if (xSettableDependencies[xIdx].getType() == DECLARED_DEPENDENCY_TYPE && !xSettableDependencies[xIdx].isEffective())
          xHasUselessDeclarations = true;
      }
      if (xAuxiliar.size() > 0)
        xResult_CUR.insertAfter("Dependencies", getSortedByPackageName((IData[])xAuxiliar.toArray(new IData[0])));
      if (xIsAdapterDependent)
        xResult_CUR.insertAfter("isAdapterDependent", new Boolean(xIsAdapterDependent));
      if (xHasDesignedDependencies)
        xResult_CUR.insertAfter("hasDesignedDependencies", new Boolean(xHasDesignedDependencies));
      if (xHasRuntimeDependencies)
        xResult_CUR.insertAfter("hasRuntimeDependencies", new Boolean(xHasRuntimeDependencies));
      if (xHasUselessDeclarations)
        xResult_CUR.insertAfter("hasUselessDeclarations", new Boolean(xHasUselessDeclarations));
    }
    
    Stack[] xCDs = getCircularDeclarations(); // By ispackage declarations
    CircularReference[] xCRs = getCircularReferences(); // By real dependencies
    if (xCDs.length > 0 || xCRs.length > 0) {
      IData xCircularReferences = IDataFactory.create();
      IDataCursor xCircularReferences_CUR = xCircularReferences.getCursor();
      
      if (xCDs.length > 0) {
        IData[] xByDeclaration = new IData[xCDs.length];
        for (int xIdx = 0; xIdx < xCDs.length; ++xIdx) {
          xByDeclaration[xIdx] = IDataFactory.create();
          IDataCursor xByDeclaration_CUR = xByDeclaration[xIdx].getCursor();
          Stack xDepPath = xCDs[xIdx];
          // Each path ends with the dependency naming this package; the entry below it is the
          // package whose declaration closes the loop. That entry is read under a temporary pop,
          // and the top is pushed back so the full path is reported.
          Dependency xTmpProof = (Dependency)xDepPath.pop();
          xByDeclaration_CUR.insertAfter("packageName", ((Dependency)xDepPath.peek()).getPackageName());
          xDepPath.push(xTmpProof);
          IData[] xPackageStack = new IData[xDepPath.size()];
          int xPackageStackIdx = 0;
          for (Iterator xItr = xDepPath.iterator(); xItr.hasNext(); ) {
            xPackageStack[xPackageStackIdx++] = ((Dependency)xItr.next()).toIData();
          }
          xByDeclaration_CUR.insertAfter("PackageStack", xPackageStack);
          xByDeclaration_CUR.destroy();
        }
        xCircularReferences_CUR.insertAfter("ByDeclaration", xByDeclaration);
      }
      
      if (xCRs.length > 0) {
        IData[] xByReference = new IData[xCRs.length];
        for (int xIdx = 0; xIdx < xCRs.length; ++xIdx) {
          xByReference[xIdx] = xCRs[xIdx].toIData();
        }
        xCircularReferences_CUR.insertAfter("ByReference", xByReference);
      }
      
      xCircularReferences_CUR.destroy();
      xResult_CUR.insertAfter("CircularReferences", xCircularReferences);
    }
    
    Stack[] xURD = getUndefinedReferencedNodes(); // Undefined references by this ispackage.
    if (xURD.length > 0) {
      IData[] xUndefinedReferences = new IData[xURD.length];
      for (int xIdx = 0; xIdx < xURD.length; ++xIdx) {
        xUndefinedReferences[xIdx] = IDataFactory.create();
        IDataCursor xUndefinedReferences_CUR = xUndefinedReferences[xIdx].getCursor();
        // The stack layout: undefined node on top, referer below.
        xUndefinedReferences_CUR.insertAfter("Undefined", ((BasicNode)xURD[xIdx].peek()).asIData());
        xUndefinedReferences_CUR.insertAfter("Caller", ((BasicNode)xURD[xIdx].firstElement()).asIData());
        xUndefinedReferences_CUR.destroy();
      }
      xResult_CUR.insertAfter("UndefinedReferences", xUndefinedReferences);
    }
    
    xResult_CUR.destroy();
    return xResult;
  }
  //---------------------------------------------------
  // Visitors pointed to here. Let's see from where were we called.
  // The setDeclaredDependency() method uses this information to figure out
  // if the declared dependencies are being used.
  //
  
  
  private Set mVisitorPackages = new HashSet();
  
  /**
   * Records the package of the frame just below the top. visit() calls this before any early
   * return, so a referring package is recorded even when this package is voided, already visited
   * or circular; setDeclaredDependency relies on that. A missing or single-frame stack records
   * nothing.
   */
  private void setVisitor(Stack runningCallStack) {
    if (runningCallStack != null && runningCallStack.size() > 1) {
      BasicNode xCurrentNode = (BasicNode)runningCallStack.elementAt(runningCallStack.size() - 2);
      if (xCurrentNode != null) {
        String xPackageName = xCurrentNode.getPackageName();
        if (xPackageName != null) {
          mVisitorPackages.add(xPackageName);
        }
      }
    }
  }
  
  public boolean isVisitor(String packageName) {
    boolean xResult = false;
    if (packageName != null)
      xResult = mVisitorPackages.contains(packageName);
    return xResult;
  }
  
  public boolean hasVisitors() {
    if (mVisitorPackages.size() > 0)
      return true;
    else
      return false;
  }

  //---------------------------------------------------
  
  private static IData[] getSortedByPackageName(IData[] source)
  {
    return IDataUtil.sortIDataArrayByKey(source, "packageName", 0, null, false);
  }
}
