/*
 * Records one dependency loop found in a package. The record holds the package name, the stack of
 * nodes that forms the loop and one of the three dependency type constants. All of these are
 * checked when the record is built. toIData converts the record into a pipeline structure and
 * renders each stack entry through BasicNode.asIData.
 */
package talmeto.analysis;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Iterator;
import java.util.Stack;

/**
 * This class describes a circular reference (loop) within the webMethods
 * package.
 */

public class CircularReference implements DependAnalysisConstants
{
    private String mphPackageName;
    private Stack mphCallStack;
    private int mphType;

    protected CircularReference() {}

    /**
     * Rejects a null package, a null or empty stack, and any type other than DECLARED, DESIGNTIME
     * or RUNTIME_DEPENDENCY_TYPE. The stack is stored as given, not copied.
     */
    public CircularReference(String packageName, Stack callStack, int type)
    {
        if (packageName == null) {
            throw new IllegalArgumentException("'packageName' is required");
        }
        if (callStack == null || callStack.size() == 0) {
            throw new IllegalArgumentException("'callStack' is required");
        }
        if (type != DECLARED_DEPENDENCY_TYPE
            && type != DESIGNTIME_DEPENDENCY_TYPE
            && type != RUNTIME_DEPENDENCY_TYPE) {
            throw new IllegalArgumentException("Invalid reference 'type'");
        }
        mphPackageName = packageName;
        mphCallStack = callStack;
        mphType = type;
    }

    public String getPackageName()
    {
        return mphPackageName;
    }

    public Stack getCallStack()
    {
        return mphCallStack;
    }

    public int getType()
    {
        return mphType;
    }

    public IData toIData()
    {
        IData xResult = IDataFactory.create();
        IDataCursor xResult_CUR = xResult.getCursor();

        xResult_CUR.insertAfter("packageName", getPackageName());
        // Only the runtime type yields true, so declared and design-time loops both report false.
        xResult_CUR.insertAfter("isRuntime", new Boolean(getType() == RUNTIME_DEPENDENCY_TYPE));

        Stack xNodes = getCallStack();
        if (xNodes != null && xNodes.size() > 0) {
            IData [] xCallStack = new IData[xNodes.size()];
            int xCallStackIdx = 0;
            // Stack iteration runs from bottom to top, so the array keeps push order. Every
            // element must be a BasicNode, and each one is rendered without its children.
            for (Iterator xItr = xNodes.iterator(); xItr.hasNext(); ) {
                xCallStack[xCallStackIdx++] = ((BasicNode) xItr.next()).asIData();
            }
            xResult_CUR.insertAfter("ReferenceStack", xCallStack);
        }

        xResult_CUR.destroy();

        return xResult;
    }
}
