// Stand-in for the Integration Server's PackageManager (host API; no registry serves it): the
// packages loaded into this stand-in server, all of them enabled.
package com.wm.app.b2b.server;

import com.wm.data.IData;

import java.util.LinkedHashMap;
import java.util.Map;

public class PackageManager
{
    static final Map<String, Package> PACKAGES = new LinkedHashMap<String, Package>();

    /**
     * Null for a package that is not loaded.
     */
    public static Package getPackage(String packageName)
    {
        return PACKAGES.get(packageName);
    }

    /**
     * Loading a server: loads a package with its manifest values.
     */
    public static Package addPackage(String packageName, IData manifest)
    {
        Package xPackage = new Package(packageName, manifest);
        PACKAGES.put(packageName, xPackage);
        return xPackage;
    }

    /**
     * Unloads every package, with its nodes and adapter types, for the next test.
     */
    public static void clear()
    {
        PACKAGES.clear();
    }
}
