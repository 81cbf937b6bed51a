package unnamed;

import com.raltenex.sm.SMQueue;

/**
 * The one state machine queue of the app, which every part posts its commands and errors to.
 */
public final class ErrorReporter {
    private static SMQueue queue;

    private ErrorReporter() {
    }

    /**
     * Only this package sets the queue; until it does, both getters return null.
     */
    static void setQueue(SMQueue q) {
        queue = q;
    }

    public static SMQueue getInstance() {
        return queue;
    }

    public static SMQueue getQueue() {
        return queue;
    }
}
