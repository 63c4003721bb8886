/*
 * Builds a dependency report for the requested packages that are currently enabled on the server,
 * but only when the profiler license checks out as valid. The requested names are first filtered
 * against the server's enabled packages; if none remain, the pipeline is left unchanged.
 * Otherwise, options read from an optional Config document and an optional RuntimeSnapshot are
 * passed to a Processor, whose report array and report version are written back. An invalid or
 * failing license check writes a message instead.
 */
package wia.pkgdepend;

import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wrightia.profiler.tracer.AbstractInvocationProfiler;
import com.wrightia.wm.is.profiler.ServiceProfiler;

import java.util.Arrays;
import java.util.Vector;

import talmeto.analysis.Processor;
import talmeto.analysis.ProcessorOptions;

public final class analysis
{
	// ---( internal utility methods )---

	final static analysis _instance = new analysis();

	static analysis _newInstance() { return new analysis(); }

	static analysis _cast(Object o) { return (analysis)o; }

	public static final void dependencyReport (IData pipeline)
	throws ServiceException
	{
		// --- <<IS-START(dependencyReport)>> ---
		// pipeline
		IDataCursor cursor = pipeline.getCursor();
		// packages may be null or empty; onlyEnabledPackages then returns null and nothing is
		// written.
		String[] packages = IDataUtil.getStringArray( cursor, "packages");
	
		try
		{
			// Filter enabled packages
			final String[] _onlyEnabledPackages = onlyEnabledPackages(packages);

			// Null means that no requested package is enabled, so the pipeline gets no output at
			// all, not even the unlicensed message.
			if (_onlyEnabledPackages != null)
			{
				// Check license
				boolean valid = false;
				// Any Throwable from the license lookup, including an error from a missing native
				// library, leaves valid false.
				try
				{
					AbstractInvocationProfiler.LicenseInfo info = ServiceProfiler.getLicenseInfo();
					if (null != info)
					{
						valid = info.isValid();
					}
				}
				catch (Throwable t)
				{
					// any failure is treated as unlicensed
				}

				if (valid)
				{
					// Reporting preferences
					final ProcessorOptions options = new ProcessorOptions();

					// pipeline.Config
					final IData config = IDataUtil.getIData(cursor, "Config");
					// Without Config, the ProcessorOptions keep their own defaults.
					if (null != config)
					{
						final IDataCursor _config = config.getCursor();

						options.setReportAllScannedPackages(IDataUtil.getBoolean(_config, "reportAllScannedPackages"));
						options.setScanningSystemPackages(IDataUtil.getBoolean(_config, "scanSystemPackages"));
						options.setVoidedPackages(IDataUtil.getStringArray(_config, "voidedPackages"));
						
						final Object o = IDataUtil.get(_config, "reportExcessDeclarations");
						// This option is set only when the value really is a Boolean, so an absent
						// or differently typed value keeps the option's default.
						if ((null != o) && (o instanceof Boolean))
						{
							options.setReportExcessDeclarations((Boolean) o);
						}
						
						_config.destroy();
					}

					// Process and write out
					final Processor processor = new Processor(_onlyEnabledPackages, 
                                                               IDataUtil.getIData(cursor, "RuntimeSnapshot"),
                                                               options);

					// The output key names come from Processor constants, so callers must read
					// these same names.
					IDataUtil.put(cursor, Processor.FLD_PackageReportsArray, processor.getAnalysisReport());
					IDataUtil.put(cursor, Processor.FLD_AnalysisReporVersion, processor.getAnalysisReportVersion());
				}
				else
				{
					IDataUtil.put(cursor, "message", "Unlicensed: check your Service Profiler installation.");
				}
			}
		}
		finally
		{
			// The cursor is released on every path, including when the Processor throws.
			cursor.destroy();
		}
		// --- <<IS-END>> ---
	}

	// --- <<IS-START-SHARED>> ---
	private static String[] onlyEnabledPackages (String[] packages)
	{
		String[] result = null;
		
		if (null != packages && packages.length > 0)
		{
			// Sorting is required for binarySearch, which returns a non-negative index only on an
			// exact match. For example, a request of {"A","X"} against enabled {"B","A"} keeps
			// only "A".
			final String[] enabledPackages = ServerAPI.getEnabledPackages();
			Arrays.sort(enabledPackages);
	
			// Requested order is preserved, and a name requested twice is kept twice.
			final Vector onlyEnabledPackages = new Vector(packages.length);
			for (int i = 0; i < packages.length; i++)
			{
				if (Arrays.binarySearch(enabledPackages, packages[i]) > -1)
				{
					onlyEnabledPackages.add(packages[i]);
				}
			}
	
			// No match returns null rather than an empty array.
			if (onlyEnabledPackages.size() > 0)
			{
				result = (String[]) onlyEnabledPackages.toArray(new String[0]);
			}
		}
		
		return result;
	}
	// --- <<IS-END-SHARED>> ---
}
