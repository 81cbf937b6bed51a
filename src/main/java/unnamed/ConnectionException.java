package unnamed;

/**
 * This is a checked exception and should be handled as such.
 */
public final class ConnectionException extends Exception
{
    public ConnectionException()
    {
    }

    /**
     * Public constructors take only a message. Constructors taking a cause are private.
     */
    public ConnectionException(String message)
    {
        super(message);
    }

    private ConnectionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    private ConnectionException(Throwable cause)
    {
        super(cause);
    }
}
