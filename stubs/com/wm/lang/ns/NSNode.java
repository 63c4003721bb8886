// Stand-in for the Integration Server's NSNode (host API; no registry serves it): a namespace
// node of a package, with its type, its values (getAsData) and the names of the nodes it
// references.
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

public class NSNode
{
    private final NSName mphNSName;
    private final NSType mphNodeType;
    private final Package mphPackage;
    private final IData mphData;
    private final String[] mphReferences;

    /**
     * The package is null for the host's own services; data and references may be null.
     */
    public NSNode(String name, String type, Package pkg, IData data, String[] references)
    {
        mphNSName = NSName.create(name);
        mphNodeType = new NSType(type);
        mphPackage = pkg;
        mphData = data == null ? IDataFactory.create() : data;
        mphReferences = references == null ? new String[0] : references;
    }

    public NSType getNodeTypeObj()
    {
        return mphNodeType;
    }

    public Package getPackage()
    {
        return mphPackage;
    }

    public IData getAsData()
    {
        return mphData;
    }

    public String[] getReferences()
    {
        return mphReferences;
    }

    public String toString()
    {
        return mphNSName.toString();
    }
}
