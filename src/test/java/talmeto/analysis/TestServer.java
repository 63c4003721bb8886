package talmeto.analysis;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part for the tests: loads packages and their nodes into the stand-in server, and
 * writes their files under the server's working folder (the tests' working directory).
 */
public class TestServer
{
    public static final String PROJECT_PACKAGE = "WiaPkgDepend";

    /**
     * Unloads every package and removes the files of the last test.
     */
    public static void reset()
    {
        PackageManager.clear();
        delete(new File("packages"));
        new File("ISSPROF_VOID").delete();
    }

    /**
     * A document from key/value pairs.
     */
    public static IData doc(Object... keysAndValues)
    {
        IData xResult = IDataFactory.create();
        IDataCursor xResult_CUR = xResult.getCursor();
        for (int xIdx = 0; xIdx < keysAndValues.length; xIdx += 2)
        {
            xResult_CUR.insertAfter((String) keysAndValues[xIdx], keysAndValues[xIdx + 1]);
        }
        xResult_CUR.destroy();
        return xResult;
    }

    /**
     * Loads a package of version "1.0" with further manifest values, e.g. "requires", doc("B", "1.0").
     */
    public static Package load(String packageName, Object... manifestValues)
    {
        IData xManifest = doc(manifestValues);
        IDataCursor xManifest_CUR = xManifest.getCursor();
        if (!xManifest_CUR.first("version"))
        {
            xManifest_CUR.insertAfter("version", "1.0");
        }
        xManifest_CUR.destroy();
        return PackageManager.addPackage(packageName, xManifest);
    }

    /**
     * Loads the project's own package, whose Java services then run through Service.doInvoke.
     */
    public static void loadProject(String... serviceNames)
    {
        Package xPackage = load(PROJECT_PACKAGE, "version", "2.1");
        for (int xIdx = 0; xIdx < serviceNames.length; xIdx++)
        {
            xPackage.addNode(serviceNames[xIdx], "JavaService", null);
        }
    }

    public static IData invoke(String serviceName, IData pipeline) throws Exception
    {
        int xColon = serviceName.indexOf(':');
        return Service.doInvoke(serviceName.substring(0, xColon), serviceName.substring(xColon + 1), pipeline);
    }

    /**
     * The value at a path of keys such as "LicenseInfo/isValid", or null.
     */
    public static Object get(IData document, String path)
    {
        Object xResult = document;
        String[] xKeys = path.split("/");
        for (int xIdx = 0; xIdx < xKeys.length && xResult != null; xIdx++)
        {
            IDataCursor xDocument_CUR = ((IData) xResult).getCursor();
            xResult = IDataUtil.get(xDocument_CUR, xKeys[xIdx]);
            xDocument_CUR.destroy();
        }
        return xResult;
    }

    public static void write(String path, String content) throws IOException
    {
        File xFile = new File(path);
        xFile.getParentFile().mkdirs();
        FileOutputStream xOut = new FileOutputStream(xFile);
        xOut.write(content.getBytes("UTF-8"));
        xOut.close();
    }

    private static void delete(File file)
    {
        File[] xChildren = file.listFiles();
        for (int xIdx = 0; xChildren != null && xIdx < xChildren.length; xIdx++)
        {
            delete(xChildren[xIdx]);
        }
        file.delete();
    }
}
