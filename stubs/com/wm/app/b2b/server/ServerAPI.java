// Stand-in for the Integration Server's ServerAPI (host API; no registry serves it).
package com.wm.app.b2b.server;

public class ServerAPI
{
    public static String[] getEnabledPackages()
    {
        return PackageManager.PACKAGES.keySet().toArray(new String[0]);
    }

    public static void logError(Throwable error)
    {
        System.err.println(error);
    }
}
