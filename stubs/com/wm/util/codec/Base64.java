// Stand-in for the Integration Server's Base64 codec (host API; no registry serves it); the JDK's
// Base64 does the work.
package com.wm.util.codec;

public class Base64
{
    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getDecoder().decode(data);
    }
}
