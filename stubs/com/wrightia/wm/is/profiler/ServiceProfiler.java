// Stand-in for the maker's ServiceProfiler (served by no registry). Its licence always refuses,
// and no native profiler library is loaded here.
package com.wrightia.wm.is.profiler;

import com.wrightia.profiler.tracer.AbstractInvocationProfiler;

public class ServiceProfiler
{
    public static AbstractInvocationProfiler.LicenseInfo getLicenseInfo()
    {
        return new AbstractInvocationProfiler.LicenseInfo();
    }

    public static boolean isLibraryLoaded()
    {
        return false;
    }
}
