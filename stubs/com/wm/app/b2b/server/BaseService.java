// Stand-in for the Integration Server's BaseService (host API; no registry serves it): a service
// node, of a kind such as "FlowService" or "JavaService".
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;

import java.io.File;

public class BaseService extends NSNode
{
    private final String mphServiceType;

    public BaseService(String name, String serviceType, Package pkg, IData data, String[] references)
    {
        super(name, "service", pkg, data, references);
        mphServiceType = serviceType;
    }

    public String getServiceType()
    {
        return mphServiceType;
    }

    public String getPackageName()
    {
        return getPackage().getName();
    }

    /**
     * packages/<pkg>/templates/<template>, relative to the server's working folder, when the
     * service's data names an output template; null otherwise.
     */
    public File getTemplateFile()
    {
        IDataCursor xData_CUR = getAsData().getCursor();
        String xTemplate = IDataUtil.getString(xData_CUR, "template");
        xData_CUR.destroy();
        return xTemplate == null ? null : new File("packages/" + getPackageName() + "/templates/" + xTemplate);
    }
}
