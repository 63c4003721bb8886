/*
 * Models one node of a dependency graph. Each node knows the nodes it references (its children)
 * and the nodes that refer to it, held in two separate lists. Both lists reject duplicates through
 * equals, which matches nodes by name alone. The node can render itself as text or as an IData
 * tree, and both recurse through the referenced nodes. It also acts as a Comparator that orders
 * nodes of one exact class by name.
 */
package talmeto.analysis;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class describes a very basic Node type, that can be anything (a DSP,
 * Template, WSD or something else).
 * <p>
 * The 'type' is for informational purposes only.
 */

abstract class BasicNode implements Comparator
{
    /**
     * Child nodes, in insertion order; duplicates are filtered on add through contains, and so
     * through equals.
     */
    private Vector mReferencedNodes = new Vector();
    /**
     * Parent nodes, kept separately from the children and filtered the same way; nothing here
     * links the two lists automatically.
     */
    private Vector mRefererNodes = new Vector();
    private String mphName;
    private String mphPackageName;
    private String mphType;

    protected BasicNode() {}

    /**
     * All three values are required, and any null one raises IllegalArgumentException; the type
     * does not affect behaviour anywhere in this class.
     */
    public BasicNode(String name, String type, String packageName)
    {
        if (name == null) {
            throw new IllegalArgumentException("'name' is required");
        }
        if (type == null) {
            throw new IllegalArgumentException("'type' is required");
        }
        if (packageName == null) {
            throw new IllegalArgumentException("'packageName' is required");
        }
        mphName = name;
        mphType = type;
        mphPackageName = packageName;
    }

    public String getName()
    {
        return mphName;
    }

    public String getPackageName()
    {
        return mphPackageName;
    }

    public String getType()
    {
        return mphType;
    }

    /**
	 * Node's complete flag, when TRUE means that ALL of the node child nodes
	 * were added.
	 */

    private boolean mphComplete = false;

    public boolean isComplete()
    {
        return mphComplete;
    }

    public void setComplete(boolean newValue)
    {
        mphComplete = newValue;
    }

    /**
     * Returns true only when the node was actually appended. Because contains uses equals, a
     * different node object with an equal name counts as already present, and it returns false.
     */
    public boolean addReferenced(BasicNode node)
    {
        if (!mReferencedNodes.contains(node)) {
            return mReferencedNodes.add(node);
        }
        return false;
    }

    /**
     * Returns true if at least one element was newly added; a null or empty collection returns
     * false, and any element that is not a BasicNode raises ClassCastException.
     */
    public boolean addReferenced(Collection nodes)
    {
        boolean xResult = false;
        if (nodes != null && !nodes.isEmpty()) {
            BasicNode xNode = null;
            for (Iterator xItr = nodes.iterator(); xItr.hasNext(); ) {
                xNode = (BasicNode) xItr.next();
                if (addReferenced(xNode)) {
                    xResult = true;
                }
            }
        }
        return xResult;
    }

    public boolean addReferenced(BasicNode [] nodes)
    {
        boolean xResult = false;
        if (nodes != null) {
            for (int xIdx = 0; xIdx < nodes.length; xIdx++) {
                if (addReferenced(nodes[xIdx])) {
                    xResult = true;
                }
            }
        }
        return xResult;
    }

    public BasicNode [] getReferenced()
    {
        // Returns a new array on each call, so reordering or replacing its entries does not change
        // this node's list; the node objects themselves are shared.
        return (BasicNode[])mReferencedNodes.toArray(new BasicNode[0]);
    }

    /**
     * A null argument leaves the current children untouched. Otherwise the list is replaced
     * wholesale: null entries are skipped, but unlike addReferenced, duplicates are not filtered.
     */
    public void setReferenced(BasicNode [] newValue)
    {
        if (newValue == null) {
            return;
        }

        // Rebuilding the collection...
        //
        mReferencedNodes = new Vector();

        for (int xIdx = 0; xIdx < newValue.length; xIdx++) {
            if (newValue[xIdx] != null) {
                mReferencedNodes.add(newValue[xIdx]);
            }
        }
    }

    public boolean addReferer(BasicNode node)
    {
        if (!mRefererNodes.contains(node)) {
            return mRefererNodes.add(node);
        }
        return false;
    }

    public boolean addReferer(Collection nodes)
    {
        boolean xResult = false;
        if (nodes != null && !nodes.isEmpty()) {
            BasicNode xNode = null;
            for (Iterator xItr = nodes.iterator(); xItr.hasNext(); ) {
                xNode = (BasicNode) xItr.next();
                if (addReferer(xNode)) {
                    xResult = true;
                }
            }
        }
        return xResult;
    }

    public boolean addReferer(BasicNode [] nodes)
    {
        boolean xResult = false;
        if (nodes != null) {
            for (int xIdx = 0; xIdx < nodes.length; xIdx++) {
                if (addReferer(nodes[xIdx])) {
                    xResult = true;
                }
            }
        }
        return xResult;
    }

    public BasicNode [] getReferers()
    {
        return (BasicNode[])mRefererNodes.toArray(new BasicNode[0]);
    }

    // Returns TRUE if "child" is declared as a direct dependency (children)
    //
    public boolean isParentOf(BasicNode child)
    {
        // Uses the same name-based equality, so a different object with the child's name also
        // counts as a child.
        return mReferencedNodes.contains(child);
    }

    // Equality check
    //
    public boolean equals(Object another)
    {
        // Identity check first; when it fails, any BasicNode with an equal name is treated as
        // equal, whatever its type or package.
        boolean xResult = super.equals(another);
        if (!xResult) {
            // Additional check, on a (shallow) name
            //
            if (another instanceof BasicNode) {
                xResult = getName().equals(((BasicNode) another).getName());
            }
        }
        return xResult;
    }

    // Text form, including the child nodes
    //
    public String toString()
    {
        // Recurses into every child's toString, so the text holds the whole subtree; a leaf
        // renders as "[name=a;type=t;package=p;children={}]".
        StringBuffer xResult = new StringBuffer();
        xResult
        .append('[')
        .append("name=")
        .append(getName())
        .append(';')
        .append("type=")
        .append(getType())
        .append(';')
        .append("package=")
        .append(getPackageName())
        .append(';')
        .append("children={");

        BasicNode [] xReferenced = getReferenced();
        for (int xIdx = 0; xIdx < xReferenced.length; xIdx++) {
            xResult.append(xReferenced[xIdx].toString());
        }
        xResult
        .append('}')
        .append(']');

        return xResult.toString();
    }

    // Implementation of 'Comparator':
    //
    public int compare(Object left, Object right)
    {
        // Both arguments must be non-null and of exactly the same runtime class, since a subclass
        // and its parent class fail the name check. Ordering is the String order of getName, so
        // "a" against "b" gives a negative value.
        if (left == null || right == null) {
            throw new IllegalArgumentException("Cannot compare to a null node");
        }
        if (!left.getClass().getName().equals(right.getClass().getName())) {
            throw new ClassCastException(
                "Can only compare '"
                + getClass().getName()
                + "'s"
            );
        }

        String xLeftValue = ((BasicNode) left).getName();
        String xRightValue = ((BasicNode) right).getName();

        return xLeftValue.compareTo(xRightValue);
    }

    public IData asIData()
    {
        return asIData(false);
    }

    public IData asIData(boolean withChildren)
    {
        // The cursor is used only to fill the new IData and is destroyed before the IData is
        // returned.
        IData xResult = IDataFactory.create();
        IDataCursor xResult_CUR = xResult.getCursor();

        setIData(xResult_CUR, withChildren);

        xResult_CUR.destroy();

        return xResult;
    }

    /**
     * Keys are inserted in the order packageName, nodeName, nodeType. The "children" key appears
     * only when withChildren is true and at least one child exists. Children receive the same
     * flag, so the full subtree is rendered.
     */
    protected void setIData(IDataCursor cursor, boolean withChildren)
    {
        cursor.insertAfter("packageName", getPackageName());
        cursor.insertAfter("nodeName", getName());
        cursor.insertAfter("nodeType", getType());
        if (withChildren) {
            BasicNode [] xReferenced = getReferenced();
            if (xReferenced != null && xReferenced.length > 0) {
                IData [] xChildren = new IData[xReferenced.length];
                for (int xIdx = 0; xIdx < xReferenced.length; xIdx++) {
                    xChildren[xIdx] = xReferenced[xIdx].asIData(withChildren);
                }
                cursor.insertAfter("children", xChildren);
            }
        }
    }
}
