// Stand-in for the Integration Server's IDataCoder (host API; no registry serves it): turns an
// IData into bytes and back.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;

public abstract class IDataCoder
{
    public abstract byte[] encodeToBytes(IData data) throws IOException;

    public abstract IData decodeFromBytes(byte[] bytes) throws IOException;
}
