// Stand-in for the services that the project invokes by name and that other packages provide:
// the Integration Server's own, its adapter runtime's and a utility package's. Each is computed
// from the packages loaded into this stand-in server. The adapter runtime's services are in the
// namespace only while its package, WmART, is loaded.
package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostServices
{
    private static final String ADAPTER_RUNTIME = "WmART";

    /**
     * Each host service with the package that holds it.
     */
    private static final Map<String, String> HOLDERS = new HashMap<String, String>();
    static
    {
        HOLDERS.put("wm.server.ns.dependency:getReferenced", "WmRoot");
        HOLDERS.put("wm.server.ns:getNode", "WmRoot");
        HOLDERS.put("wia.util.list:getPackageNodes", "WiaUtil");
        HOLDERS.put("wm.art.adapter.deployment:getAdapterTypeList", ADAPTER_RUNTIME);
        HOLDERS.put("wm.art.admin:retrieveAdapterTypeData", ADAPTER_RUNTIME);
    }

    /**
     * The host service of that name, as a node of the package that holds it; null for any other
     * name.
     */
    public static BaseService getNode(String serviceName)
    {
        String xPackageName = HOLDERS.get(serviceName);
        if (xPackageName == null
            || (ADAPTER_RUNTIME.equals(xPackageName) && PackageManager.getPackage(ADAPTER_RUNTIME) == null))
        {
            return null;
        }
        Package xPackage = PackageManager.getPackage(xPackageName);
        return new BaseService(serviceName, "JavaService",
                               xPackage != null ? xPackage : new Package(xPackageName, IDataFactory.create()), null, null);
    }

    /**
     * Runs the host service of that name on the pipeline; false when there is none.
     */
    static boolean invoke(String serviceName, IData pipeline)
    {
        IDataCursor xPipeline_CUR = pipeline.getCursor();
        try
        {
            if ("wm.server.ns.dependency:getReferenced".equals(serviceName))
            {
                NSNode xNode = getNamespaceNode(IDataUtil.getString(xPipeline_CUR, "node"));
                if (xNode != null)
                {
                    String[] xNames = xNode.getReferences();
                    IData[] xReferences = new IData[xNames.length];
                    for (int xIdx = 0; xIdx < xNames.length; xIdx++)
                    {
                        xReferences[xIdx] = document("name", getQualifiedName(xNames[xIdx]));
                    }
                    IData xReferenced = document("name", xNode.getPackage().getName() + "/" + xNode);
                    IDataCursor xReferenced_CUR = xReferenced.getCursor();
                    IDataUtil.put(xReferenced_CUR, "reference", xReferences);
                    xReferenced_CUR.destroy();
                    IDataUtil.put(xPipeline_CUR, "referenced", xReferenced);
                }
            }
            else if ("wm.server.ns:getNode".equals(serviceName))
            {
                NSNode xNode = getNamespaceNode(IDataUtil.getString(xPipeline_CUR, "name"));
                if (xNode != null)
                {
                    IDataUtil.put(xPipeline_CUR, "node", xNode);
                }
            }
            else if ("wia.util.list:getPackageNodes".equals(serviceName))
            {
                Package xPackage = PackageManager.getPackage(IDataUtil.getString(xPipeline_CUR, "package"));
                String[] xNames = xPackage == null ? new String[0] : xPackage.getNodes().keySet().toArray(new String[0]);
                IDataUtil.put(xPipeline_CUR, "nodes", new IData[] {document("names", xNames)});
            }
            else if ("wm.art.adapter.deployment:getAdapterTypeList".equals(serviceName))
            {
                List<String> xAdapterTypes = new ArrayList<String>();
                for (Package xPackage : PackageManager.PACKAGES.values())
                {
                    xAdapterTypes.addAll(xPackage.mphAdapterTypes);
                }
                IDataUtil.put(xPipeline_CUR, "AdapterTypeList", xAdapterTypes.toArray(new String[0]));
            }
            else if ("wm.art.admin:retrieveAdapterTypeData".equals(serviceName))
            {
                String xAdapterType = IDataUtil.getString(xPipeline_CUR, "adapterTypeName");
                for (Package xPackage : PackageManager.PACKAGES.values())
                {
                    if (xPackage.mphAdapterTypes.contains(xAdapterType))
                    {
                        IDataUtil.put(xPipeline_CUR, "RELEASENOTEURL", "/" + xPackage.getName() + "/pub/releasenotes.html");
                    }
                }
            }
            else
            {
                return false;
            }
            return true;
        }
        finally
        {
            xPipeline_CUR.destroy();
        }
    }

    private static NSNode getNamespaceNode(String nodeName)
    {
        return nodeName == null ? null : Namespace.current().getNode(NSName.create(nodeName));
    }

    /**
     * "pkg/node" for a node that a package holds, the bare name otherwise.
     */
    private static String getQualifiedName(String nodeName)
    {
        NSNode xNode = getNamespaceNode(nodeName);
        return xNode != null ? xNode.getPackage().getName() + "/" + nodeName : nodeName;
    }

    private static IData document(String key, Object value)
    {
        IData xResult = IDataFactory.create();
        IDataCursor xResult_CUR = xResult.getCursor();
        xResult_CUR.insertAfter(key, value);
        xResult_CUR.destroy();
        return xResult;
    }
}
