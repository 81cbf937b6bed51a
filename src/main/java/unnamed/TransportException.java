/*
 * Checked exception for transport failures; wrapping another exception keeps only its message, not
 * its cause or stack trace.
 */
package unnamed;

public final class TransportException extends Exception
{
    public TransportException()
    {
    }

    public TransportException(final String s)
    {
        super(s);
    }

    public TransportException(final Exception e)
    {
        super(e.getMessage());
    }
}
