/*
 * Reports which package owns the currently running service, that package's version and whether the
 * profiler license is valid, all written into the pipeline. The version comes from the package's
 * "version" property, or from a placeholder when the package manager cannot find the package. The
 * license flag is put in a nested LicenseInfo document inside the finally block, so it reaches the
 * pipeline even when a lookup throws.
 */
package wia.pkgdepend;

import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSNode;
import com.wrightia.profiler.tracer.AbstractInvocationProfiler;
import com.wrightia.wm.is.profiler.ServiceProfiler;

public final class about
{
	static final about _instance = new about();

	static about _newInstance() { return new about(); }

	static about _cast(Object o) { return (about)o; }

	public static final void getInfo (IData pipeline) throws ServiceException
	{
		// pipeline
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		
		// declare and init
		IData   xOutLicenseInfo     = IDataFactory.create();
		IDataCursor xOutLicenseInfo_CUR = xOutLicenseInfo.getCursor();	
		boolean xIsValid = false;

		try
		{			
			// The name is taken from the running service's own namespace node, so the result
			// follows whichever package hosts this service.
			final String xCurrentPackageName = ((NSNode)Service.getServiceEntry()).getPackage().getName();
			com.wm.app.b2b.server.Package xPackage = PackageManager.getPackage(xCurrentPackageName);
			String       xPackageVersion     = null;
			
			if (null != xPackage)
			{
				xPackageVersion = (String)xPackage.getProperty("version");
			}
			else
			{
				// Package not found: report a placeholder version
				xPackageVersion = "#undef#";
			}

			xPipeline_CUR.insertAfter("packageName",    xCurrentPackageName);
			xPipeline_CUR.insertAfter("packageVersion", xPackageVersion);

			// Further details about license
			AbstractInvocationProfiler.LicenseInfo xLicenseInfo = ServiceProfiler.getLicenseInfo();
			// A null license info leaves isValid at false.
			if (xLicenseInfo != null)
			{
				xIsValid = xLicenseInfo.isValid();
			}
		}
		catch (Exception e)
		{
			// The finally block still runs first, so a failed call also leaves LicenseInfo with
			// isValid false in the pipeline.
			throw new ServiceException(e);
		}
		finally
		{
			// Boxed here because IData values are objects; the flag is true only when the license
			// lookup completed and reported valid.
			IDataUtil.put(xOutLicenseInfo_CUR,"isValid", new Boolean(xIsValid));

			// cleans up cursor
			xOutLicenseInfo_CUR.destroy();

			IDataUtil.put(xPipeline_CUR, "LicenseInfo", xOutLicenseInfo);
	
			// cleans up cursor
			xPipeline_CUR.destroy();
		}
	}
}
