/*
 * Unchecked exception that carries only a message, caught as IllegalArgumentException too.
 */
package talmeto.analysis;

public class DependencyException extends IllegalArgumentException
{
  private static final long serialVersionUID = 5651207186072096386L;
  public DependencyException(String message)
  {
    super(message);
  }
}
