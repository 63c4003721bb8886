/*
 * Holds one package dependency: the target package's name and version, its type (declared, design
 * or runtime), and flags for declarability, adapter, system and effectiveness. The constructor
 * validates its inputs, takes the system flag from the package name and clears the effective flag
 * for declared dependencies. The setters then adjust version, type and flags. toIData turns the
 * state into an IData record with a classification string. It writes optional keys only when they
 * apply, so a missing flag key reads as false.
 */
package talmeto.analysis;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

public class Dependency implements DependAnalysisConstants
{
  //---------------------------------------------------
  // Constructors
  
  protected Dependency() {}
  
  /**
   * Type 1 is declared, 2 is design and 3 is runtime.
   */
  public Dependency(String packageName, String version, int type)
  {
    // Blank means null or whitespace only (see isBlank), so both name and version must hold
    // visible text.
    if (isBlank(packageName))
      throw new IllegalArgumentException("'packageName' is required");
    if (isBlank(version))
      throw new IllegalArgumentException("Package '" + packageName + "': 'version' is required");
    // Only the three type constants are accepted; any other value is rejected here and again in
    // setType.
    if (type != DECLARED_DEPENDENCY_TYPE && type != DESIGNTIME_DEPENDENCY_TYPE && type != RUNTIME_DEPENDENCY_TYPE)
      throw new IllegalArgumentException("Invalid dependency 'type'");
    mphPackageName = packageName;
    mphVersion     = version;
    mphType        = type;
    // The system flag is fixed once here from the package name and has no setter.
    mphSystem = WmDataHelper.isSystemPackage(packageName);
    // A declared dependency starts as not effective, while design and runtime ones keep the
    // default true; setEffective can change it later.
    if (type == DECLARED_DEPENDENCY_TYPE)
      mphEffective = false;
  }
  //---------------------------------------------------
  // Attributes with get/set methods
  
  private String mphPackageName;
  private String mphVersion;
  private int mphType;
  
  public String getPackageName()
  {
    return mphPackageName;
  }
  public String getVersion()
  {
    return mphVersion;
  }
  public void setVersion(String newValue)
  {
    // A null version is ignored, so the setter never clears the version, though it does accept an
    // empty string.
    if (newValue == null)
      return;
    mphVersion = newValue;
  }
  public int getType()
  {
    return mphType;
  }
  public void setType(int newValue)
  {
    // An unchanged type returns before validation; a new value outside the three constants throws.
    if (newValue == mphType)
      return;
    if (newValue != DECLARED_DEPENDENCY_TYPE && newValue != DESIGNTIME_DEPENDENCY_TYPE && newValue != RUNTIME_DEPENDENCY_TYPE)
      throw new IllegalArgumentException("Invalid dependency 'type'");
    mphType = newValue;
  }
  private boolean mphDeclarable = false;
  public boolean isDeclarable()
  {
    return mphDeclarable;
  }
  public void setDeclarable(boolean newValue)
  {
    // While the type is declared, calls are ignored and the flag keeps its earlier value.
    if (mphType != DECLARED_DEPENDENCY_TYPE)
      mphDeclarable = newValue;
  }
  private boolean mphAdapter = false;
  public boolean isAdapter()
  {
    return mphAdapter;
  }
  public void setAdapter(boolean newValue)
  {
    mphAdapter = newValue;
  }
  private boolean mphSystem = false;
  public boolean isSystem()
  {
    return mphSystem;
  }
  //---------------------------------------------------
  // Special methods
  
  public boolean isSet()
  {
    // Only the declared type counts as set.
    if (mphType == DECLARED_DEPENDENCY_TYPE)
      return true;
    else
      return false;
  }
  //---------------------------------------------------
  // New attributes not related with the Dependency class itself
  
  private boolean mphEffective = true;
  public boolean isEffective()
  {
    return mphEffective;
  }
  public void setEffective(boolean newValue)
  {
    mphEffective = newValue;
  }
  //---------------------------------------------------
  // IData transformation
  
  public IData toIData()
  {
    IData xResult = IDataFactory.create();
    IDataCursor xResult_CUR = xResult.getCursor();
    
    xResult_CUR.insertAfter("packageName", getPackageName());
    xResult_CUR.insertAfter("version", getVersion());
    // Type is always one of the three constants here, so the classification is never null.
    xResult_CUR.insertAfter("classification", getClassification(getType()));
    // isDeclarable is written only for design and runtime types; the later flags appear only when
    // true.
    if (mphType != DECLARED_DEPENDENCY_TYPE)
      xResult_CUR.insertAfter("isDeclarable", new Boolean(isDeclarable()));
    if (isAdapter())
      xResult_CUR.insertAfter("isAdapter", new Boolean(isAdapter()));
    if (isSystem())
      xResult_CUR.insertAfter("isSystem", new Boolean(true));
    if (isEffective())
      xResult_CUR.insertAfter("isEffective", new Boolean(true));
    
    xResult_CUR.destroy();
    return xResult;
  }
  private static String getClassification(int dependencyType)
  {
    if (dependencyType == DECLARED_DEPENDENCY_TYPE)
      return "declared";
    else if (dependencyType == DESIGNTIME_DEPENDENCY_TYPE)
      return "design";
    else if (dependencyType == RUNTIME_DEPENDENCY_TYPE)
      return "runtime";
    else
      return null;
  }
  //---------------------------------------------------
  // Support methods
  
  private static boolean isBlank(String value)
  {
    // Trimming first makes an input such as "   " count as blank.
    if (value == null || value.trim().length() == 0)
      return true;
    else
      return false;
  }
  //---------------------------------------------------
}
