package talmeto.analysis;

/**
 * Encapsulates a service internal dependency graph node for a document template
 */
public class DTNodeTemplate extends AbstractDTNodeFile
{
    public DTNodeTemplate(String name, String packageName)
    {
        super(name, WmDataHelper.NODE_TYPE_NAME_TEMPLATE, packageName);
    }


    /**
     * Templates live in their own folder. For example, package pkgA gives
     * "packages/pkgA/templates".
     */
    public String getFilePath()
    {
        StringBuffer xBuff = new StringBuffer(64);
        xBuff.append("packages/").append(getPackageName()).append("/templates");
        return xBuff.toString();
    }
}
