// Stand-in for the maker's invocation profiler (served by no registry); only its licence
// information is used here. The licence stand-in always refuses: nothing makes it valid.
package com.wrightia.profiler.tracer;

public abstract class AbstractInvocationProfiler
{
    public static class LicenseInfo
    {
        public boolean isValid()
        {
            return false;
        }
    }
}
