package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hands the GSM call state to the monitor: a ringing or off-hook phone has a call, an idle one
 * none.
 */
final class CallStateListener extends PhoneStateListener {
    private final PhoneStateMonitor monitor;

    CallStateListener(final PhoneStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCallStateChanged(final int state, final String number) {
        // Ringing and off-hook both count as started, so one answered call may notify twice.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            monitor.notifyCallEnded();
        } else {
            monitor.notifyCallStarted();
        }
    }
}
