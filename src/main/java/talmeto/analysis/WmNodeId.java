/*
 * Holds a package name and node name, either given directly or split from a "package/node" string;
 * nodes without a package are marked with a sentinel name.
 */
package talmeto.analysis;

public class WmNodeId {
  public static final String UNKNOWN_PACKAGE_NAME = "#unknown#";
  private static final char NAMES_SEPARATOR = '/';

  private String mphPackageName;
  private String mphNodeName;

  /**
   * Leaves both names null.
   */
  protected WmNodeId() {
    super();
  }

  public WmNodeId(String fullName) {
    splitFullName(fullName);
  }

  public WmNodeId(String packageName, String nodeName) {
    mphPackageName = packageName;
    mphNodeName = nodeName;
  }

  public String getPackageName() {
    return mphPackageName;
  }

  public String getNodeName() {
    return mphNodeName;
  }

  /**
   * False only for the sentinel set by splitFullName; a null package name counts as known.
   */
  public boolean isKnownPackage() {
    return (!UNKNOWN_PACKAGE_NAME.equals(mphPackageName));
  }

  public String toString() {
    return getPackageName() + NAMES_SEPARATOR + getNodeName();
  }

  /**
   * Splits at the first '/', so "pkg/a/b" yields package "pkg" and node "a/b"; a name without '/'
   * gets the unknown-package sentinel. A null name throws NullPointerException.
   */
  private void splitFullName(String fullName) {

    int xSeparatorPosition = fullName.indexOf(NAMES_SEPARATOR);
    String xServiceName = null;
    String xPackageName = null;
    if (xSeparatorPosition == -1) {
      xPackageName = UNKNOWN_PACKAGE_NAME;
      xServiceName = fullName;
    } else {
      xPackageName = fullName.substring(0, xSeparatorPosition);
      xServiceName = fullName.substring(xSeparatorPosition + 1);
    }

    mphPackageName = xPackageName;
    mphNodeName = xServiceName;
  }

}
