// Stand-in for the maker's ServiceInfo (served by no registry): a service's kind as the
// namespace holds it.
package com.wrightia.wm.is.util;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;

public class ServiceInfo
{
    /**
     * "FlowService", "JavaService", ...; null when the name is no service.
     */
    public static String getServiceType(String serviceName)
    {
        BaseService xService = Namespace.getService(NSName.create(serviceName));
        return xService == null ? null : xService.getServiceType();
    }
}
