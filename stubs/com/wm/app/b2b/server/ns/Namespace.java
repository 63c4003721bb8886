// Stand-in for the Integration Server's Namespace (host API; no registry serves it): the nodes of
// the loaded packages and the host's own services.
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.HostServices;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

public class Namespace
{
    private static final Namespace CURRENT = new Namespace();

    public static Namespace current()
    {
        return CURRENT;
    }

    /**
     * Null when no loaded package holds a node of that name and the host has no such service.
     */
    public NSNode getNode(NSName name)
    {
        String xName = name.toString();
        String[] xPackageNames = ServerAPI.getEnabledPackages();
        for (int xIdx = 0; xIdx < xPackageNames.length; xIdx++)
        {
            NSNode xNode = PackageManager.getPackage(xPackageNames[xIdx]).getNodes().get(xName);
            if (xNode != null)
            {
                return xNode;
            }
        }
        return HostServices.getNode(xName);
    }

    public static BaseService getService(NSName name)
    {
        NSNode xNode = current().getNode(name);
        return xNode instanceof BaseService ? (BaseService) xNode : null;
    }
}
