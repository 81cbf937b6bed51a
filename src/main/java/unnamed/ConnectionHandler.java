package unnamed;

/**
 * Work that a DelegatingRunnable hands to execute on the thread that runs it.
 */
abstract class ConnectionHandler {
    /**
     * Runs on the delegating thread; it returns nothing and throws no checked exceptions.
     */
    abstract void execute();
}
