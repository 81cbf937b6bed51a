package unnamed;

import android.provider.CallLog;

/**
 * One call's course: pending from its start, in conversation once begun, over once hung up. IDLE
 * stands for no call and never changes.
 */
public final class CallState {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PENDING = 1;
    private static final int STATE_CONVERSATION = 2;
    private static final int STATE_ENDED = 3;

    public static final CallState IDLE = new CallState(false, STATE_IDLE);

    private final boolean incoming;
    private final long startTime;
    private volatile int state;
    /**
     * Stays true after hangup, so getType and getDuration still know the call was answered.
     */
    private boolean begun;
    private long beginTime;
    private long endTime;

    /**
     * IDLE's start time is when the class loads.
     */
    private CallState(final boolean incoming, final int state) {
        this.incoming = incoming;
        this.state = state;
        startTime = System.currentTimeMillis();
    }

    public static CallState incoming() {
        return new CallState(true, STATE_PENDING);
    }

    public static CallState outgoing() {
        return new CallState(false, STATE_PENDING);
    }

    public static boolean isIdle(final CallState callState) {
        // A null state counts as idle.
        return callState == null || callState.state == STATE_IDLE;
    }

    public final int getState() {
        return state;
    }

    /**
     * The conversation starts: only a pending call begins.
     */
    public final void begin() {
        if (state == STATE_PENDING) {
            begun = true;
            beginTime = System.currentTimeMillis();
            state = STATE_CONVERSATION;
        }
    }

    public final void hangup() {
        // A second hangup is ignored and keeps the first end time.
        if (state == STATE_PENDING || state == STATE_CONVERSATION) {
            endTime = System.currentTimeMillis();
            state = STATE_ENDED;
        }
    }

    /**
     * The call log's type: an incoming call that never began is a missed one.
     */
    public final int getType() {
        if (!incoming) {
            return CallLog.Calls.OUTGOING_TYPE;
        }
        return begun ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE;
    }

    /**
     * When the call started, in milliseconds since the epoch.
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
     * The conversation's length in seconds, up to now while it goes on; 0 if it never began.
     */
    public final long getDuration() {
        if (!begun) {
            return 0;
        }
        final long end = state == STATE_ENDED ? endTime : System.currentTimeMillis();
        // Rounded down to whole seconds: begun at 10500 ms and ended at 75900 ms gives 65.
        return (end - beginTime) / 1000;
    }
}
