/*
 * Error result carrying a reason and an optional exception, with type 103 and length 0.
 */
package unnamed;

import com.raltenex.sm.cmd.IError;

public final class ErrorCommand implements IError {

    private String reason;
    private Exception cause;
    /**
     * Never reassigned, so every instance reports type 103.
     */
    private int type = 103;

    /**
     * Leaves cause null, so getException returns null for errors built this way.
     */
    public ErrorCommand(String reason) {
        this.reason = reason;
    }

    public ErrorCommand(String reason, Exception cause) {
        this.reason = reason;
        this.cause = cause;
    }

    @Override
    public final Exception getException() {
        return this.cause;
    }

    @Override
    public final String getReason() {
        return this.reason;
    }

    @Override
    public final int getLength() {
        return 0;
    }

    @Override
    public final int getType() {
        return this.type;
    }
}
