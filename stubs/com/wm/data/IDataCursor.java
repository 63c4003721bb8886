// Stand-in for the Integration Server's IDataCursor (host API; no registry serves it). A new
// cursor stands before the first entry.
package com.wm.data;

public class IDataCursor
{
    final IData mphData;
    int mphPosition = -1;

    IDataCursor(IData data)
    {
        mphData = data;
    }

    /**
     * Moves to the first entry with that key; without one the cursor stays where it was.
     */
    public boolean first(String key)
    {
        int xIdx = mphData.mphKeys.indexOf(key);
        if (xIdx < 0)
        {
            return false;
        }
        mphPosition = xIdx;
        return true;
    }

    public boolean next()
    {
        if (mphPosition + 1 >= mphData.mphKeys.size())
        {
            return false;
        }
        mphPosition++;
        return true;
    }

    public String getKey()
    {
        return mphData.mphKeys.get(mphPosition);
    }

    public Object getValue()
    {
        return mphData.mphValues.get(mphPosition);
    }

    /**
     * Inserts after the current entry and moves onto the new one.
     */
    public void insertAfter(String key, Object value)
    {
        mphPosition++;
        mphData.mphKeys.add(mphPosition, key);
        mphData.mphValues.add(mphPosition, value);
    }

    public void destroy()
    {
    }
}
