/*
 * Collects the service names named by "%invoke ...%" tags in a DSP file, after splicing in the
 * text of each "%include ...%" tag whose file can be read. getInvokedServices calls readFile,
 * which loads the bytes, turns line breaks into spaces and hands the text to
 * getWithExpandedIncludes. That method calls back into readFile for each included file, resolved
 * against the including file's directory. One set of already-read path strings is passed down the
 * whole recursion, so no path is read twice and include cycles stop.
 */
package talmeto.analysis.dsp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class DSPInfo
{
    /**
     * A tag is a marker, then a space or tab, then an argument, then a closing "%"; the argument
     * between them is trimmed.
     */
    private static final String DSP_TAG_INVOKE  = "%invoke";
    private static final String DSP_TAG_INCLUDE = "%include";
    private static final String DSP_TAG_DELIM   = "%";

    private static final int DSP_TAG_INVOKE_MARKER_LENGTH  = DSP_TAG_INVOKE.length();
    private static final int DSP_TAG_INCLUDE_MARKER_LENGTH = DSP_TAG_INCLUDE.length();

    /**
     * Returns the distinct trimmed names in no fixed order, since they pass through a HashSet. The
     * array is empty when the file can't be read or holds no complete tag. Example: for "%invoke
     * svc:name%" the marker is at 0, the next index 7 is the space, the closing "%" is at 16, and
     * " svc:name" trims to "svc:name".
     */
    public static String[] getInvokedServices(String dspFilename) {
        String[] xResult = new String[0];

        String xDSPContent = readFile(dspFilename);
        if (xDSPContent != null)
        {
            int xContentLength = xDSPContent.length();
            Set xServiceNames = new HashSet();

            int xInvokeStartIdx = 0;
            while (xInvokeStartIdx > -1)
            {
                xInvokeStartIdx = xDSPContent.indexOf(DSP_TAG_INVOKE, xInvokeStartIdx);
                if (xInvokeStartIdx != -1)
                {
                    int xNextCharIdx = xInvokeStartIdx + DSP_TAG_INVOKE_MARKER_LENGTH;
                    // A marker not followed by a space or tab is no tag; the scan goes on after it.
                    if (xNextCharIdx < xContentLength)
                      if ((xDSPContent.charAt(xNextCharIdx) != '\t') && (xDSPContent.charAt(xNextCharIdx) != ' '))
                      {
                        xInvokeStartIdx = xNextCharIdx;
                        continue;
                      }

                    if (xInvokeStartIdx != -1)
                    {
                      // The search for the closing "%" starts one past the required space or tab.
                      // A marker at the very end of the content also reaches this point, finds
                      // nothing and ends the loop.
                      int xInvokeEndIdx = xDSPContent.indexOf(DSP_TAG_DELIM, xNextCharIdx+1);
                      // Resuming after the closing "%" keeps that character from starting the next
                      // search; an unclosed marker instead ends the whole scan and leaves later
                      // text unread.
                      if (xInvokeEndIdx != -1)
                      {
                          xServiceNames.add(xDSPContent.substring(xNextCharIdx, xInvokeEndIdx).trim());
                          xInvokeStartIdx = xInvokeEndIdx + 1;
                      }
                      else
                        xInvokeStartIdx = -1;
                    }
                }
            }

            if (xServiceNames.size() > 0)
              xResult = (String[]) xServiceNames.toArray(xResult);
        }

        return xResult;
    }

    private static String readFile(String dspFilename)
    {
        // Each top-level read starts with an empty set of visited paths, so separate calls don't
        // affect each other.
        return readFile(dspFilename, new HashSet());
    }

    /**
     * Returns null when the path was already read in this recursion, is not a regular file, or
     * fails to read. Paths are compared as the given strings, so two spellings of one file count
     * as different. A file included twice is expanded only once, and the second tag stays as plain
     * text.
     */
    private static String readFile(String dspFilename, Set previousFileNames)
    {
        String xResult = null;

        if (previousFileNames.contains(dspFilename))
            return xResult;


        // The path is recorded before reading so that an include chain leading back to this file
        // is cut off.
        previousFileNames.add(dspFilename);

        File xInputFile = new File(dspFilename);
        if (xInputFile.isFile())
        {
            InputStream xInStream = null;

            byte[] xBytes = null;

            try
            {
                xInStream = new FileInputStream(xInputFile);

                ByteArrayOutputStream xOutStream = new ByteArrayOutputStream();
                byte[] xReadBuffer = new byte[8192];
                int xReadCount = 0;

                // Reads in 8192-byte chunks until read reports no more bytes; an IOException
                // discards everything read so far.
                while ((xReadCount = xInStream.read(xReadBuffer)) > 0)
                    xOutStream.write(xReadBuffer, 0, xReadCount);

                xBytes = xOutStream.toByteArray();
            }
            catch (IOException e)
            {
                xBytes = null;
            }
            finally
            {
                if (xInStream != null) {
                  try {
                      xInStream.close();
                  }
                  catch (IOException e) { }
                }
            }

            if (xBytes != null)
            {
                int xLastPositionIdx = 0;
                // Each CR and each LF becomes a space in place, one byte for one byte, so a CRLF
                // pair yields two spaces and the length stays the same. A marker followed by a
                // line break therefore still counts as a tag.
                for (int xIdx = 0; xIdx < xBytes.length; xIdx++)
                {
                    if ((xBytes[xIdx] == '\n') || (xBytes[xIdx] == '\r'))
                        xBytes[xLastPositionIdx++] = ' ';
                    else
                        xBytes[xLastPositionIdx++] = xBytes[xIdx];
                }

                // Bytes are decoded with the platform default charset, and includes resolve
                // against the directory that holds this file.
                xResult = getWithExpandedIncludes(new String(xBytes, 0, xLastPositionIdx), xInputFile.getParentFile(), previousFileNames);
            }
        }

        return xResult;
    }

    /**
     * Returns content with each readable include tag replaced by the included text, padded with
     * one space on each side; unreadable includes keep their tag text.
     */
    private static String getWithExpandedIncludes(String content, File contentPath, Set previousFileNames)
    {
        int xContentLength = content.length();

        int xIncludeStartIdx = 0;
        while (xIncludeStartIdx > -1)
        {
            xIncludeStartIdx = content.indexOf(DSP_TAG_INCLUDE, xIncludeStartIdx);
            if (xIncludeStartIdx != -1)
            {
                int xNextCharIdx = xIncludeStartIdx + DSP_TAG_INCLUDE_MARKER_LENGTH;
                if (xNextCharIdx < xContentLength)
                  if ((content.charAt(xNextCharIdx) != '\t') &&
                      (content.charAt(xNextCharIdx) != ' '))
                  {
                    xIncludeStartIdx = xNextCharIdx;
                    continue;
                  }

                if (xIncludeStartIdx != -1)
                {
                  int xIncludeEndIdx = content.indexOf(DSP_TAG_DELIM, xNextCharIdx+1);
                  if (xIncludeEndIdx != -1)
                  {
                      String xIncludeFileName = content.substring(xNextCharIdx, xIncludeEndIdx).trim();

                      // This recursive call has already expanded the included file's own includes,
                      // relative to that file's own directory.
                      String xIncludeContent = readFile(contentPath.getPath() + "/" + xIncludeFileName, previousFileNames);
                      if (xIncludeContent != null)
                      {
                          content = content.substring(0, xIncludeStartIdx) + " " + xIncludeContent + " " + content.substring(xIncludeEndIdx+1);
                          xContentLength = content.length();
                          // Skips past the inserted text so it isn't scanned again. Example:
                          // "a%include b%c", where b holds "X", becomes "a X c"; the tag started
                          // at 1, and 1 + 1 + 2 = 4 points at "c".
                          xIncludeStartIdx += xIncludeContent.length() + 2;
                      }
                      else
                        xIncludeStartIdx = xIncludeEndIdx + 1;
                  }
                  else
                    xIncludeStartIdx = -1;
                }
            }
        }

        return content;
    }
}
