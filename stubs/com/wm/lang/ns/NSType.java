// Stand-in for the Integration Server's NSType (host API; no registry serves it): a node's type,
// such as "service", "record" or "ConnectionData".
package com.wm.lang.ns;

public class NSType
{
    private final String mphType;

    public NSType(String type)
    {
        mphType = type;
    }

    public String getType()
    {
        return mphType;
    }
}
