package talmeto.analysis;

/**
 * Dependency on an adapter package.
 */
public class AdapterDependency extends Dependency
{
    /**
     * Creates a new AdapterDependency instance.
     */
    public AdapterDependency(String packageName, String version)
    {
        // Adapter dependencies are always design-time dependencies flagged as adapters.
        super(packageName,
              version,
              DependAnalysisConstants.DESIGNTIME_DEPENDENCY_TYPE);
        super.setAdapter(true);
    }
}
