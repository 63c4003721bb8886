// Stand-in for the Integration Server's NSName (host API; no registry serves it): a namespace
// name such as "folder.sub:service".
package com.wm.lang.ns;

public class NSName
{
    private final String mphFullName;

    private NSName(String fullName)
    {
        mphFullName = fullName;
    }

    public static NSName create(String fullName)
    {
        return new NSName(fullName);
    }

    public String toString()
    {
        return mphFullName;
    }
}
