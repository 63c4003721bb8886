/*
 * DSP file node whose directory is the package's pub folder, so package "P" gives
 * "packages/P/pub".
 */
package talmeto.analysis;

/**
 * Encapsulates a service internal dependency graph node for a DSP
 */
public class DTNodeDSP extends AbstractDTNodeFile
{
    public DTNodeDSP(String name, String packageName)
    {
        // The public constructor fixes the DSP node type, while the protected one lets subclasses
        // supply another type.
        this(name, WmDataHelper.NODE_TYPE_NAME_DSP, packageName);
    }

    protected DTNodeDSP(String name, String type, String packageName)
    {
        super(name, type, packageName);
    }

    public String getFilePath()
    {
        StringBuffer xBuff = new StringBuffer(64);
        xBuff.append("packages/").append(getPackageName()).append("/pub");
        return xBuff.toString();
    }
}
