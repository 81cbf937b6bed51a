/*
 * Checked exception that carries only a message; its constructor is private, so only code inside
 * this class can create one.
 */
package unnamed;

public final class ValidationException extends Exception
{
  private ValidationException(String message)
  {
    super(message);
  }
}
