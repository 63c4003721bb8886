// Stand-in for the Integration Server's IDataBinCoder (host API; no registry serves it): a binary
// form of an IData, written and read by the JDK's object streams.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IDataBinCoder extends IDataCoder
{
    public byte[] encodeToBytes(IData data) throws IOException
    {
        ByteArrayOutputStream xBytes = new ByteArrayOutputStream();
        ObjectOutputStream xOut = new ObjectOutputStream(xBytes);
        xOut.writeObject(data);
        xOut.close();
        return xBytes.toByteArray();
    }

    public IData decodeFromBytes(byte[] bytes) throws IOException
    {
        ObjectInputStream xIn = new ObjectInputStream(new ByteArrayInputStream(bytes));
        try
        {
            return (IData) xIn.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e);
        }
        finally
        {
            xIn.close();
        }
    }
}
