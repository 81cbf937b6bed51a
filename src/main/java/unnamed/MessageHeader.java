/*
 * Holds the addressing and content fields of one message as plain mutable properties, with no
 * validation, parsing or copying. Each string field stays null until its setter is called. A new
 * header starts enabled and not acknowledged, and only the matching setters change those flags.
 */
package unnamed;

public final class MessageHeader {
    private String to;
    private String from;
    private String cc;
    private String bcc;
    private String replyTo;
    private String subject;
    private String message;
    /**
     * Stored as given; nothing here checks or interprets the value.
     */
    private String contentType;
    /**
     * Starts false and changes only through setAcknowledged.
     */
    private boolean acknowledged = false;
    /**
     * Starts true, so a header counts as enabled until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public final String getTo() {
        return to;
    }

    public final void setTo(String to) {
        this.to = to;
    }

    public final String getFrom() {
        return from;
    }

    public final String getCc() {
        return cc;
    }

    public final void setCc(String cc) {
        this.cc = cc;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final String getBcc() {
        return bcc;
    }

    public final void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public final String getReplyTo() {
        return replyTo;
    }

    public final void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isAcknowledged() {
        return acknowledged;
    }

    public final void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }
}
