// Stand-in for the Integration Server's ACLManager (host API; no registry serves it): records the
// ACL group set on each folder.
package com.wm.app.b2b.server;

import java.util.HashMap;
import java.util.Map;

public class ACLManager
{
    private static final Map<String, String> ACL_GROUPS = new HashMap<String, String>();

    public static void setAclGroup(String folderName, String aclGroupName)
    {
        ACL_GROUPS.put(folderName, aclGroupName);
    }

    public static String getAclGroup(String folderName)
    {
        return ACL_GROUPS.get(folderName);
    }
}
