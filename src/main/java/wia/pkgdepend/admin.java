/*
 * Sets up access control for the public services and manages a marker file that switches the
 * native voider on or off. initialize assigns a fixed ACL group to the public folder and returns
 * the group name in the pipeline. A single shared VoiderHelper creates, deletes and checks the
 * marker file, and compares its presence with whether the profiler's native library is loaded.
 * Because VoiderHelper is an inner class, the shared helper is built from the static admin
 * instance.
 */
package wia.pkgdepend;

import com.wm.app.b2b.server.ACLManager;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wrightia.wm.is.profiler.ServiceProfiler;

import java.io.File;
import java.io.IOException;

public final class admin
{
	static final admin _instance = new admin();

	static admin _newInstance() { return new admin(); }

	static admin _cast(Object o) { return (admin)o; }

	public static final void initialize (IData pipeline) throws ServiceException
	{
		// 1. Current ACL group name
		final String xACLGroupName = "WiaServiceProfilers";

		// 2. Assign the ACL group to the public services folder
		ACLManager.setAclGroup("wia.pub.pkgdepend", xACLGroupName);
		
		// pipeline
		IDataCursor xPipeline_CUR = pipeline.getCursor();
		// ACLs is returned as a one-element array holding the group just assigned.
		xPipeline_CUR.insertAfter("ACLs", (new String[] {xACLGroupName}));

		// cleans up cursor
		xPipeline_CUR.destroy();
	}

	// ------------------------ Voider consult support ------------------------ 
	private static VoiderHelper mIssprofVoider = admin._instance.new VoiderHelper();
	public static VoiderHelper getVoiderHelper() 
	{ 
		return mIssprofVoider; 
	}
	
	/**
	 * The marker is a relative path, so java.io.File resolves it against the server process's
	 * current working directory.
	 */
	public class VoiderHelper
	{
		final private static String FILE_NAME = "ISSPROF_VOID";
		
		private File getReferenceFile()
		{
			return new File(FILE_NAME);
		}

		public void activate () throws IOException
		{
			File xLockFile = getReferenceFile();

			// The existence check makes activate idempotent; an existing marker file is left as it
			// is.
			if (!xLockFile.exists())
			{
				xLockFile.createNewFile();
			}
		}

		public void deactivate () throws IOException
		{
			File xLockFile = getReferenceFile();
			// Calling deactivate when no marker exists does nothing.
			if (xLockFile.exists())
			{
				xLockFile.delete();
			}
		}

		public boolean isActivated ()
		{
			return (getReferenceFile().exists());
		}

		/**
		 * Returns true when exactly one of "library loaded" and "marker present" holds: a loaded
		 * library without a marker gives true, and so does a marker with no library; both or
		 * neither give false. Any Throwable from the library check, including a linkage error,
		 * counts as not loaded.
		 */
		public boolean isEffective ()
		{
			boolean xIsLibraryLoaded;
			try
			{
				xIsLibraryLoaded = ServiceProfiler.isLibraryLoaded();
			}
			catch (Throwable exc)
			{
				// library not loaded
				xIsLibraryLoaded = false;
			}
			
			//
			// Check if "native voider" actually having an effect.
			//
			return (xIsLibraryLoaded ^ isActivated());
		}
	}
}
