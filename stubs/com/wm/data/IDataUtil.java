// Stand-in for the Integration Server's IDataUtil (host API; no registry serves it): keyed access
// through a cursor, and sorting of document lists.
package com.wm.data;

import java.util.Arrays;
import java.util.Comparator;

public class IDataUtil
{
    /**
     * The value of the first entry with that key, or null.
     */
    public static Object get(IDataCursor cursor, String key)
    {
        return cursor.first(key) ? cursor.getValue() : null;
    }

    public static String getString(IDataCursor cursor, String key)
    {
        return typed(String.class, get(cursor, key));
    }

    public static String[] getStringArray(IDataCursor cursor, String key)
    {
        return typed(String[].class, get(cursor, key));
    }

    public static IData getIData(IDataCursor cursor, String key)
    {
        return typed(IData.class, get(cursor, key));
    }

    public static IData[] getIDataArray(IDataCursor cursor, String key)
    {
        return typed(IData[].class, get(cursor, key));
    }

    /**
     * True for a Boolean true or the text "true"; false otherwise, and when the key is absent.
     */
    public static boolean getBoolean(IDataCursor cursor, String key)
    {
        Object xValue = get(cursor, key);
        return xValue instanceof Boolean ? ((Boolean) xValue).booleanValue() : "true".equals(xValue);
    }

    /**
     * Replaces the value of the first entry with that key, or appends a new entry.
     */
    public static void put(IDataCursor cursor, String key, Object value)
    {
        if (cursor.first(key))
        {
            cursor.mphData.mphValues.set(cursor.mphPosition, value);
        }
        else
        {
            cursor.mphPosition = cursor.mphData.mphKeys.size() - 1;
            cursor.insertAfter(key, value);
        }
    }

    /**
     * Removes the first entry with that key; the cursor then stands before the entry that followed.
     */
    public static void remove(IDataCursor cursor, String key)
    {
        if (cursor.first(key))
        {
            cursor.mphData.mphKeys.remove(cursor.mphPosition);
            cursor.mphData.mphValues.remove(cursor.mphPosition--);
        }
    }

    /**
     * The value, or null when it is not of that type.
     */
    private static <T> T typed(Class<T> type, Object value)
    {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * A sorted copy, ordered by the text of each document's key (absent counts as ""). Only the
     * text comparison is served, whatever compareType and pattern say.
     */
    public static IData[] sortIDataArrayByKey(IData[] array, final String key, int compareType, String pattern,
                                              final boolean descending)
    {
        IData[] xResult = array.clone();
        Arrays.sort(xResult, new Comparator<IData>()
        {
            public int compare(IData left, IData right)
            {
                int xOrder = text(left).compareTo(text(right));
                return descending ? -xOrder : xOrder;
            }

            private String text(IData document)
            {
                IDataCursor xDocument_CUR = document.getCursor();
                Object xValue = get(xDocument_CUR, key);
                xDocument_CUR.destroy();
                return xValue == null ? "" : xValue.toString();
            }
        });
        return xResult;
    }
}
