// Stand-in for the Integration Server's IDataCoder (host API; no registry serves it): reads an
// IData from its coded bytes.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;

public abstract class IDataCoder
{
    public abstract IData decodeFromBytes(byte[] bytes) throws IOException;
}
