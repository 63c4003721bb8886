/*
 * Static helpers that query the webMethods Integration Server namespace, package manager and
 * built-in services, and turn the results into DTNode arrays, Dependency arrays or plain strings
 * for dependency analysis. getAllPackageNodes, getReferencedNodes and getDSPReferencedServices
 * each collect nodes whose type comes from getNodeType, which maps a namespace node type to a
 * lowercase, underscore-separated name. Service types go through getNormalizedServiceNodeType
 * instead, so every service ends in "_service". The class keeps only constants, so calls need no
 * particular order.
 */
package talmeto.analysis;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.codec.Base64;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wrightia.wm.is.util.ServiceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import talmeto.analysis.dsp.DSPInfo;
import talmeto.analysis.dsp.PackageInfo;

public class WmDataHelper {
  /**
   * Fallback type that getNodeType returns when the name does not resolve to a namespace node.
   */
  public static final String NODE_TYPE_NAME_WARNING = "warning";
  public static final String NODE_TYPE_NAME_DSP = "dsp";
  public static final String NODE_TYPE_NAME_TEMPLATE = "template";
  public static final String NODE_TYPE_NAME_ADAPTERCONNECTION = "connectiondata";
  public static final String NODE_TYPE_NAME_ADAPTERTYPE = "adaptertype";

  private static final char TYPE_NAME_SEPARATOR = '_';
  private static final String STR_SERVICE = "service";
  /**
   * Appended to every normalized service type so all service kinds share one suffix.
   */
  private static final String STR_SERVICE_SUFFIX = "_" + STR_SERVICE;

  /**
   * Resolves the node in the current namespace and returns its lowercase type, with service types
   * normalized and other types passed through getWithFilteredChars.
   */
  public static String getNodeType(String nodeName)
      throws ServiceException {
    // If the type lookup throws after this is overwritten, the lowercase type read so far is
    // returned instead; the error is only logged, never rethrown.
    String xResult = NODE_TYPE_NAME_WARNING;
    NSName xNSName = NSName.create(nodeName);
    NSNode xNode = Namespace.current().getNode(xNSName);
    if (xNode != null) {
      try {
        xResult = xNode.getNodeTypeObj().getType().toLowerCase();
        if (STR_SERVICE.equals(xResult)) {
          // Services are split by their specific kind rather than reported as plain "service".
          xResult = getNormalizedServiceNodeType(
              ServiceInfo.getServiceType(nodeName));
        } else {
          xResult = getWithFilteredChars(xResult);
        }
      } catch (Throwable e) {
        // Logs the failure with the node name; the Throwable is wrapped so the log shows both the
        // context and the original message.
        ServerAPI.logError(getWithMessage(e, new StringBuffer()
            .append("Getting type for node '").append(nodeName).append("'")
            .toString()));
      }
    }
    return xResult;
  }

  /**
   * Returns null when the name is null or is not a service, and otherwise whatever template file
   * the service reports, which may not exist on disk.
   */
  public static File getServiceTemplateFile(String serviceName) {
    File xResult = null;
    if (serviceName != null) {
      NSName xSrvName = NSName.create(serviceName);
      BaseService xSrv = Namespace.getService(xSrvName);
      if (xSrv != null) {
        xResult = xSrv.getTemplateFile();
      }
    }
    return xResult;
  }

  /**
   * Example: "JavaService" becomes "javaservice", getFilteredSvcTypeName drops "service" to give
   * "java", and the result is "java_service". A null argument throws NullPointerException.
   */
  public static String getNormalizedServiceNodeType(String serviceNodeType) {
    return getFilteredSvcTypeName(serviceNodeType.toLowerCase()) + STR_SERVICE_SUFFIX;
  }

  /**
   * Gathers every node of a package by calling the wia.util.list getPackageNodes service, then
   * adds template and DSP file nodes. Returns null, not an empty array, when nothing is collected.
   */
  public static DTNode[] getAllPackageNodes(String packageName)
      throws ServiceException {
    IData[] xPackageNodes = null;

    IData xInputPipeline = IDataFactory.create();
    IDataCursor xInputPipeline_CUR = xInputPipeline.getCursor();
    xInputPipeline_CUR.insertAfter("package", packageName);
    // The cursor is released before the invoke; the pipeline already holds the "package" entry.
    xInputPipeline_CUR.destroy();

    try {
      IData xOutputPipeline = Service.doInvoke("wia.util.list", "getPackageNodes", xInputPipeline);
      IDataCursor xOutputPipeline_CUR = xOutputPipeline.getCursor();
      if (xOutputPipeline_CUR.first("nodes")) {
        xPackageNodes = (IData[]) xOutputPipeline_CUR.getValue();
      }
    } catch (Exception e) {
      // Any invoke failure, checked or not, reaches the caller as a ServiceException.
      throw new ServiceException(e);
    }

    DTNode[] xResult = null;
    Vector xNodeCollection = new Vector();
    if (xPackageNodes != null) {
      for (int xIdx = 0; xIdx < xPackageNodes.length; xIdx++) {
        IDataCursor xNode_CUR = xPackageNodes[xIdx].getCursor();
        // Each returned record carries a "names" string array; a record without names adds
        // nothing.
        String[] xNodeNames = IDataUtil.getStringArray(xNode_CUR, "names");
        if ((xNodeNames != null) && (xNodeNames.length > 0)) {
          for (int xNameIdx = 0; xNameIdx < xNodeNames.length; xNameIdx++) {
            xNodeCollection.add(new DTNode(
                xNodeNames[xNameIdx], getNodeType(xNodeNames[xNameIdx]), packageName));

            File xOutputTemplateFile = WmDataHelper.getServiceTemplateFile(xNodeNames[xNameIdx]);
            // A template node directly follows the node it belongs to, but only when the template
            // file exists on disk.
            if ((xOutputTemplateFile != null) && (xOutputTemplateFile.exists())) {
              xNodeCollection.add(new DTNodeTemplate(
                xOutputTemplateFile.getName(), packageName));
            }
          }
        }
        xNode_CUR.destroy();
      }
    }

    PackageInfo xPkgDspInfo = new PackageInfo(packageName);
    // DSP files are listed separately from namespace nodes, so they are appended after all of
    // them.
    String[] xPkgDspFileNames = xPkgDspInfo.getDspFileNames(true);
    for (int xIdx = 0; xIdx < xPkgDspFileNames.length; xIdx++) {
      xNodeCollection.add(new DTNodeDSP(xPkgDspFileNames[xIdx], packageName));
    }

    if (xNodeCollection.size() > 0) {
      xResult = (DTNode[])xNodeCollection.toArray(new DTNode[0]);
    }

    return xResult;
  }

  public static DTNode[] getReferencedNodes(String refererNodeName)
      throws ServiceException {
    return getReferencedNodes(refererNodeName, false);
  }

  /**
   * Calls wm.server.ns.dependency getReferenced and turns each reference into a DTNode. Returns
   * null when the output has no "reference" list and an empty array when every entry is filtered
   * out.
   */
  public static DTNode[] getReferencedNodes(String refererNodeName,
                                            boolean isOutPackageOnly)
      throws ServiceException {
    IData[] xReferences = null;
    String xRefererPackageName = null;

    IData xInputPipeline = IDataFactory.create();
    IDataCursor xInputPipeline_CUR = xInputPipeline.getCursor();
    xInputPipeline_CUR.insertAfter("node", refererNodeName);
    xInputPipeline_CUR.destroy();

    try {
      IData xOutputPipeline = Service.doInvoke("wm.server.ns.dependency", "getReferenced", xInputPipeline);
      IDataCursor xOutputPipeline_CUR = xOutputPipeline.getCursor();
      if (xOutputPipeline_CUR.first("referenced")) {
        IData xReferenced = (IData) xOutputPipeline_CUR.getValue();
        IDataCursor xReferenced_CUR = xReferenced.getCursor();
        if (xReferenced_CUR.first("name")) {
          // Full names have the form "package/node", so WmNodeId separates out the referer's
          // package for the out-of-package filter.
          xRefererPackageName = new WmNodeId((String) xReferenced_CUR.getValue()).getPackageName();
        }
        if (xReferenced_CUR.first("reference")) {
          xReferences = (IData[]) xReferenced_CUR.getValue();
        }
        xReferenced_CUR.destroy();
      }
    } catch (Exception e) {
      throw new ServiceException(e);
    }

    DTNode[] xResult = null;

    if (xReferences != null) {
      Vector xNodeCollection = new Vector();
      for (int xIdx = 0; xIdx < xReferences.length; xIdx++) {
        IDataCursor xNode_CUR = xReferences[xIdx].getCursor();
        WmNodeId xNodeId = new WmNodeId(IDataUtil.getString(xNode_CUR, "name"));
        // Drops self-references, where an entry names the referer itself.
        if (!refererNodeName.equals(xNodeId.getNodeName())) {
          boolean xIsCollectable = true;
          if (isOutPackageOnly) {
            // With the filter on, a node in the referer's own package is skipped. If the output
            // gave no referer name, this is null and every reference passes.
            xIsCollectable = !xNodeId.getPackageName().equals(xRefererPackageName);
          }

          if (xIsCollectable) {
            xNodeCollection.add(new DTNode(xNodeId.getNodeName(),
                getNodeType(xNodeId.getNodeName()), xNodeId.getPackageName()));
          }
        }
        xNode_CUR.destroy();
      }

      xResult = (DTNode[]) xNodeCollection.toArray(new DTNode[0]);
    }

    return xResult;
  }

  /**
   * Builds one DTNode for each service invoked from the DSP file; a service that does not resolve
   * gets package "#unknown#" from getPackageName. Returns null when the DSP invokes none.
   */
  public static DTNode[] getDSPReferencedServices(AbstractDTNodeFile referer)
      throws ServiceException {
    DTNode[] xResult = null;
    String[] xDspInvokedServices = DSPInfo.getInvokedServices(referer.getFileName());
    Vector xNodeCollection = new Vector(xDspInvokedServices.length);
    for (int xIdx = 0; xIdx < xDspInvokedServices.length; xIdx++) {
      xNodeCollection.add(new DTNode(xDspInvokedServices[xIdx],
          getNodeType(xDspInvokedServices[xIdx]),
          getPackageName(xDspInvokedServices[xIdx])));
    }

    if (xNodeCollection.size() > 0) {
      xResult = (DTNode[]) xNodeCollection.toArray(new DTNode[0]);
    }

    return xResult;
  }

  /**
   * Reads the package's "requires" property, in which each key and its string value become one
   * declared Dependency. Returns null for an unknown package, and an empty array when the property
   * is absent or empty.
   */
  @SuppressWarnings("unchecked")
  public static Dependency[] getRequiredPackages(String packageName) {
    Dependency[] xResult = null;

    com.wm.app.b2b.server.Package xPackage = PackageManager.getPackage(packageName);
    if (xPackage == null) {
      return xResult;
    }

    IData xPropertyValue = (IData)xPackage.getProperty("requires");
    Vector xAux = new Vector();
    if (xPropertyValue != null) {
      IDataCursor xPropertyValue_CUR = xPropertyValue.getCursor();
      try {
        while (xPropertyValue_CUR.next()) {
          xAux.add(new Dependency(xPropertyValue_CUR.getKey(),
                                  (String)xPropertyValue_CUR.getValue(),
                                  DependAnalysisConstants.DECLARED_DEPENDENCY_TYPE));
        }
      } catch(IllegalArgumentException ex)  {
        throw new DeclaredDependencyException(new StringBuffer()
            .append("Bad dependency declaration in package '").append(packageName)
            .append("': ").append(ex.getMessage()).toString());
      } finally {
        // The cursor is released on success and on failure alike.
        xPropertyValue_CUR.destroy();
      }
    }
    xResult = (Dependency[]) xAux.toArray(new Dependency[0]);

    return xResult;
  }

  public static String getPackageDescription(String packageName) {
    String xResult = null;

    com.wm.app.b2b.server.Package xPackage = PackageManager.getPackage(packageName);
    if (xPackage != null) {
      xResult = (String) xPackage.getProperty("description");
    }

    return xResult;
  }

  public static boolean isSystemPackage(String packageName) {
    boolean xResult = false;

    com.wm.app.b2b.server.Package xPackage = PackageManager.getPackage(packageName);
    if (xPackage != null) {
      // Only the exact value "yes" counts; a missing property or any other text gives false.
      xResult = ("yes".equals((String) xPackage.getProperty("system_package")));
    }

    return xResult;
  }

  /**
   * Returns the owning package of a service, or WmNodeId.UNKNOWN_PACKAGE_NAME when the name is
   * null or does not resolve to a service.
   */
  public static String getPackageName(String nodeName) {
    String xResult = WmNodeId.UNKNOWN_PACKAGE_NAME;

    if (nodeName != null) {
      NSName xSrvName = NSName.create(nodeName);
      BaseService xSrv = Namespace.getService(xSrvName);
      if (xSrv != null) {
        xResult = xSrv.getPackageName();
      }
    }

    return xResult;
  }

  /**
   * Looks up a connection node, base64-decodes its IRTNODE_PROPERTY into an IData and reads
   * "adapterTypeName". Returns null when any step finds nothing or throws.
   */
  public static String getAdapterType(String connectionName) {
    String xResult = null;
    IData xServiceInput = IDataFactory.create();
    IDataCursor xServiceInput_CUR = xServiceInput.getCursor();
    xServiceInput_CUR.insertAfter("name", connectionName);
    xServiceInput_CUR.destroy();

    // wm.server.ns:getNode
    try {
      IData xServiceOutput = Service.doInvoke(NSName.create("wm.server.ns:getNode"), xServiceInput);
      if (xServiceOutput != null) {

        String xEncodedConnectionData = null;
        IData xNode = null;
        IDataCursor xServiceOutput_CUR = xServiceOutput.getCursor();
        if (xServiceOutput_CUR.first("node")) {
          // The NSNode is converted to IData so its properties can be read by key.
          xNode = ((NSNode)xServiceOutput_CUR.getValue()).getAsData();
        }
        xServiceOutput_CUR.destroy();
        if (xNode != null) {
          IDataCursor xNode_CUR = xNode.getCursor();
          if (xNode_CUR.first("IRTNODE_PROPERTY")) {
            xEncodedConnectionData = (String) xNode_CUR.getValue();
          }
          xNode_CUR.destroy();

          if (xEncodedConnectionData != null) {
            IData xConnectionData = getIDataDecoded(xEncodedConnectionData);
            IDataCursor xConnectionData_CUR = xConnectionData.getCursor();
            if (xConnectionData_CUR.first("adapterTypeName")) {
              xResult = (String) xConnectionData_CUR.getValue();
            }
            xConnectionData_CUR.destroy();
          }
        }
      }
    } catch (Exception ex) {
    }

    return xResult;
  }

  /**
   * Removes only the first occurrence of "service". Example: "adapterservice" has it at 7, leaving
   * "adapter"; a string without it is returned unchanged.
   */
  private static String getFilteredSvcTypeName(String serviceTypeName) {
    String xResult = serviceTypeName;
    int xSvrPos = xResult.indexOf(STR_SERVICE);
    if (xSvrPos > -1) {
      if (xSvrPos == 0) {
        xResult = xResult.substring(STR_SERVICE.length());
      } else {
        xResult = xResult.substring(0, xSvrPos) +
            xResult.substring(xSvrPos + STR_SERVICE.length());
      }
    }
    return xResult;
  }

  private static String getWithFilteredChars(String source) {
    // Example: "a/b c" becomes "a_b_c", so types with slashes or spaces become single tokens.
    return source.replace('/', TYPE_NAME_SEPARATOR).replace(' ', TYPE_NAME_SEPARATOR);
  }

  private static IData getIDataDecoded(String base64)
      throws IOException {
    // Decodes the base64 text to the bytes that IDataBinCoder reads back into an IData. A bad
    // encoding throws, and getAdapterType swallows that.
    byte[] idataBytes = Base64.decode(base64.getBytes());
    IDataBinCoder idbc = new IDataBinCoder();
    return ((IDataCoder) idbc).decodeFromBytes(idataBytes);
  }

  /**
   * Builds a new Throwable whose message is the source's class name plus the given message, with
   * the source's own message in parentheses when present. An Error stays an Error and anything
   * else becomes an Exception, with the source chained as cause. Example: a NullPointerException
   * without a message gives "java.lang.NullPointerException: Getting type for node 'x'".
   */
  private static Throwable getWithMessage(Throwable source, String message) {
    Throwable xResult = source;
    if (source != null) {
      String xErrorMessage = source.getClass().getName() + ": " + message;
      if (source.getMessage() != null) {
        xErrorMessage = xErrorMessage + " (" + source.getMessage() + ")";
      }
      if (source instanceof Error) {
        xResult = new Error(xErrorMessage, source);
      } else {
        xResult = new Exception(xErrorMessage, source);
      }
    } else {
      xResult = new Throwable(message, source);
    }
    return xResult;
  }
}
