// Stand-in for the Integration Server's IDataFactory (host API; no registry serves it).
package com.wm.data;

public class IDataFactory
{
    public static IData create()
    {
        return new IData();
    }
}
