package talmeto.analysis;

/**
 * Dependency type constants used by the dependency analysis.
 */

public interface DependAnalysisConstants
{
    /**
     * Declared dependency type constant
     */
    static final int DECLARED_DEPENDENCY_TYPE = 1;
    /**
     * Design time dependency type constant
     */
    static final int DESIGNTIME_DEPENDENCY_TYPE = 2;
    /**
     * Runtime dependency type constant
     */
    static final int RUNTIME_DEPENDENCY_TYPE = 3;
}
