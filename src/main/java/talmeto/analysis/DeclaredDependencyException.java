package talmeto.analysis;

/**
 * This class signals a problem with declared dependencies.
 */
public class DeclaredDependencyException extends DependencyException
{
	/**
	 * A fixed serial version keeps serialized instances compatible when the class changes.
	 */
	private static final long serialVersionUID = 6497927096097964334L;

	public DeclaredDependencyException(String message)
    {
        super(message);
    }
}
