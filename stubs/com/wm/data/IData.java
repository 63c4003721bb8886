// Stand-in for the Integration Server's IData (host API; no registry serves it): an ordered
// document of key/value entries, in which a key may stand more than once.
package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IData implements Serializable
{
    private static final long serialVersionUID = 1L;

    final List<String> mphKeys = new ArrayList<String>();
    final List<Object> mphValues = new ArrayList<Object>();

    public IDataCursor getCursor()
    {
        return new IDataCursor(this);
    }

    /**
     * The nested content, e.g. "{name=PkgA, Dependencies=[{packageName=PkgB}]}".
     */
    public String toString()
    {
        StringBuilder xResult = new StringBuilder("{");
        for (int xIdx = 0; xIdx < mphKeys.size(); xIdx++)
        {
            Object xValue = mphValues.get(xIdx);
            xResult.append(xIdx > 0 ? ", " : "").append(mphKeys.get(xIdx)).append('=')
                   .append(xValue instanceof Object[] ? Arrays.deepToString((Object[]) xValue) : xValue);
        }
        return xResult.append('}').toString();
    }
}
