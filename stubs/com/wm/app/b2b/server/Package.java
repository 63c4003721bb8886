// Stand-in for the Integration Server's Package (host API; no registry serves it): a loaded
// package with its manifest values, its namespace nodes and the adapter types it registers.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Package
{
    private final String mphName;
    private final IData mphManifest;
    private final Map<String, NSNode> mphNodes = new LinkedHashMap<String, NSNode>();
    final List<String> mphAdapterTypes = new ArrayList<String>();

    Package(String name, IData manifest)
    {
        mphName = name;
        mphManifest = manifest;
    }

    public String getName()
    {
        return mphName;
    }

    public String getVersion()
    {
        return (String) getProperty("version");
    }

    /**
     * A manifest value, such as "version", "description", "system_package" or "requires" (an
     * IData of package name to version).
     */
    public Object getProperty(String key)
    {
        IDataCursor xManifest_CUR = mphManifest.getCursor();
        Object xResult = IDataUtil.get(xManifest_CUR, key);
        xManifest_CUR.destroy();
        return xResult;
    }

    public Map<String, NSNode> getNodes()
    {
        return mphNodes;
    }

    /**
     * Loading a server: adds a namespace node to this package. A type ending in "Service"
     * ("FlowService", "JavaService") makes a service, whose output template is the "template"
     * value of its data; any other type ("record", "ConnectionData") makes a plain node.
     */
    public NSNode addNode(String name, String type, IData data, String... references)
    {
        NSNode xNode = type.endsWith("Service") ? new BaseService(name, type, this, data, references)
                                                : new NSNode(name, type, this, data, references);
        mphNodes.put(name, xNode);
        return xNode;
    }

    /**
     * Loading a server: this package provides the adapter type, which the adapter runtime then
     * lists, with release notes under this package's pub folder.
     */
    public void addAdapterType(String adapterType)
    {
        mphAdapterTypes.add(adapterType);
    }
}
