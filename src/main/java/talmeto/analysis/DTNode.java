package talmeto.analysis;

/**
 * This class encapsulates a Design Time dependency graph node.
 */

public class DTNode extends BasicNode
{
    public DTNode(String name, String type, String packageName)
    {
        super(name, type, packageName);
    }

    /**
     * Copies name, type, package and direct children only. Referers and the complete flag are not
     * copied.
     */
    public DTNode(RTNode source)
    {
        super(source.getName(), source.getType(), source.getPackageName());
        // Copy the source's child nodes
        //
        super.addReferenced(source.getReferenced());
    }
}
