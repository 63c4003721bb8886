/*
 * Lists the DSP files under a package's pub directory below a server path. getDspFileNames builds
 * that root directory and collects files through the recursive getRecursiveFileList walk. Its
 * filter passes directories and names ending in ".dsp" in any letter case. Each path is then
 * optionally shortened and given forward slashes.
 */
package talmeto.analysis.dsp;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

public class PackageInfo
{
    /**
     * Prefixed to "packages/" with no separator added, so a non-empty value must end with one; an
     * empty value makes the path relative to the working directory.
     */
    private String mServerPath  = null;
    private String mPackageName = null;

    protected PackageInfo() { }

    public PackageInfo(String packageName)
    {
        this(null, packageName);
    }

    public PackageInfo(String serverPath, String packageName)
    {
        if (serverPath == null)
          mServerPath = "";
        else
          mServerPath = serverPath.trim();

        // A null package name is rejected, while a blank one is accepted after trimming.
        if (packageName == null)
          throw new IllegalArgumentException("Invalid package name: '" + packageName + "'");

        mPackageName = packageName.trim();
    }

    /**
     * Returns paths in listing order, or an empty array when the pub directory is missing or holds
     * no DSP file. With isShortPath the root path and the separator after it are cut off: root
     * "s/packages/P/pub" and file "s/packages/P/pub/a/b.dsp" give "a/b.dsp".
     */
    public String[] getDspFileNames(boolean isShortPath)
    {
        String[] xResult = new String[0];

        File xRootPath = new File(mServerPath + "packages/" + mPackageName + "/pub");
        if (xRootPath.exists() && xRootPath.isDirectory())
        {
            char xFileSeparator = System.getProperty("file.separator").toCharArray()[0];
            char xWindowsFileSeparator = '\\';

            File[] xFileList = getRecursiveFileList(xRootPath, new RecursiveDSPFileFilter());
            if (xFileList.length > 0)
            {
                int xRootPathLength = xRootPath.getPath().length() + 1;

                xResult = new String[xFileList.length];

                for (int xIdx = 0; xIdx < xFileList.length; xIdx++)
                {
                    xResult[xIdx] = xFileList[xIdx].getPath();

                    if (isShortPath)
                      xResult[xIdx] = xResult[xIdx].substring(xRootPathLength);

                    // Only where the separator is a backslash are separators turned into forward
                    // slashes, so results use "/" on every system.
                    if (xWindowsFileSeparator == xFileSeparator)
                      xResult[xIdx] = xResult[xIdx].replace(xFileSeparator, '/');
                }
            }
        }

        return xResult;
    }

    private static File[] getRecursiveFileList(File path, RecursiveDSPFileFilter filter)
    {
        File[] xResult = new File[0];

        // listFiles returns null for a non-directory or on an I/O error, which leaves the result
        // empty here.
        File[] xWorkList = path.listFiles(filter);
        if ((xWorkList != null) && (xWorkList.length > 0))
        {
            Vector xOnlyDSPs = new Vector();

            // Directories passed by the filter are only descended into, so the result holds just
            // files, with each subtree's files placed where its directory was listed.
            for (int xIdx = 0; xIdx < xWorkList.length; xIdx++)
                if (xWorkList[xIdx].isDirectory())
                {
                    File[] xChildPathDSPs = getRecursiveFileList(xWorkList[xIdx], filter);
                    for (int xChildIdx = 0; xChildIdx < xChildPathDSPs.length; xChildIdx++)
                        xOnlyDSPs.add(xChildPathDSPs[xChildIdx]);
                }
                else
                  xOnlyDSPs.add(xWorkList[xIdx]);

            if (xOnlyDSPs.size() > 0)
              xResult = (File[])xOnlyDSPs.toArray(xResult);
        }

        return xResult;
    }

    private class RecursiveDSPFileFilter implements FileFilter
    {
        @Override
	public boolean accept(File file)
        {
            // allow this to get subdirs and only match files whose name ends in ".dsp"
            boolean xResult = file.isDirectory();
            if (!xResult)
              xResult = file.getName().toLowerCase().endsWith(".dsp");

            return xResult;
        }
    }
}
