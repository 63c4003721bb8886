package talmeto.analysis;

import com.wm.data.IDataCursor;

/**
 * Runtime node representation of a package's services in a runtime invocations
 * snapshot.
 * 
 */
class RTNode extends BasicNode {
    public RTNode(String name, String type, String packageName) {
    	super(name, type, packageName);
    }

    /**
     * Adds the "isRuntime" flag to the base node data.
     */
    protected void setIData(IDataCursor cursor, boolean withChildren) {
    	super.setIData(cursor, withChildren);
    	// Added after the base fields so runtime-discovered nodes stand out in report output.
    	cursor.insertAfter("isRuntime", new Boolean(true));
    }
}
