/*
 * Gives design-time file nodes a qualified name of the form package/name. The plain name is still
 * kept, and getFileName joins it with the directory that each subclass returns from getFilePath.
 */
package talmeto.analysis;

/**
 * This class encapsulates a file based Design Time dependency graph node.
 */
public abstract class AbstractDTNodeFile extends DTNode
{
    private String mphName;


    public AbstractDTNodeFile(String name, String type, String packageName)
    {
        super(name, type, packageName);
        StringBuffer xBuff = new StringBuffer(32);
        xBuff.append(packageName).append("/").append(name);
        mphName = xBuff.toString();
    }


    public String getName()
    {
        return mphName;
    }


    protected String getBaseName()
    {
        return super.getName();
    }


    public abstract String getFilePath();

    public String getFileName()
    {
        StringBuffer xBuff = new StringBuffer(64);
        // Uses the plain name, not the qualified one. For example, if getFilePath returns "dir"
        // and the base name is "a.dsp", the result is "dir/a.dsp", while getName returns "P/a.dsp"
        // for package "P".
        xBuff.append(getFilePath()).append("/").append(getBaseName());
        return xBuff.toString();
    }
}
