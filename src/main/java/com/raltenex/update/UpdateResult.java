package com.raltenex.update;

/**
 * The constructor is private, so instances come only from the factories below, and each one sets a
 * non-null status.
 */
public final class UpdateResult {
    /**
     * UpdateCheckActivity switches on these names, so renaming one changes which branch handles
     * it.
     */
    public static enum Status {
        /** An update is present. */
        UpdatePresent,

        /** The update check failed. */
        UpdateFailed,

        /** No update is available. */
        NoUpdate;
    }

    /**
     * Set only in the constructor with no setters, so a result never changes after creation.
     */
    private Status status;
    private String message;

    /**
     * Constructs a new {@link UpdateResult} object.
     * 
     * @param status The status.
     * @param message The message, possibly null.
     */
    private UpdateResult(final Status status, final String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * @return A new failed update result.
     */
    public static UpdateResult failed() {
        return new UpdateResult(Status.UpdateFailed, /* message */null);
    }
    
    /**
     * @param downloadedFilePath The message of the result.
     * @return A new present update result.
     */
    public static UpdateResult present(final String downloadedFilePath) {
        // Only this factory sets a message: the downloaded file path. The other two pass null.
        return new UpdateResult(Status.UpdatePresent, downloadedFilePath);
    }
    
    /**
     * @return A new no-update result.
     */
    public static UpdateResult noUpdate() {
        return new UpdateResult(Status.NoUpdate, null);
    }

    /**
     * @return The status. This value is never <code>null</code>.
     */
    public Status getStatus() {
        return status;
    }
    
    /**
     * @return The message. This value is only available if the status is {@link Status#UpdatePresent}.
     */
    public String getMessage() {
        return message;
    }
}
