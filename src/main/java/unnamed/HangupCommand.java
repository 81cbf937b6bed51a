package unnamed;

/**
 * The end of a call: type 110 when the user hangs up or declines, type 6 when the server ends it
 * with a reason code.
 */
public final class HangupCommand extends BaseMessage {

    private int reason;

    HangupCommand(int type, int reason) {
        super(type);
        this.reason = reason;
    }

    /**
     * The local hangup, with reason 0.
     */
    public static HangupCommand create() {
        // 110 is the local hangup type; reason 0 carries no server reason code.
        return new HangupCommand(110, 0);
    }

    public final int getReason() {
        return this.reason;
    }
}
