/*
 * Tracks whether a phone call is active and passes each change to registered legacy listeners. It
 * also hangs up an incoming call that arrives during an active call. One lock on the listener list
 * covers both the flag updates and every notification, so each listener sees the states in the
 * order they were set. startListening stores the TelephonyManager and the phone. It must run
 * before release and before eventIncomingCall, because both use the values it stores.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.raltenex.IPhone;
import com.raltenex.legacy.ILegacyPhoneListener;

import java.util.ArrayList;
import java.util.List;

public final class PhoneStateMonitor extends BaseCallListener
{
    private final List<ILegacyPhoneListener> listeners = new ArrayList<ILegacyPhoneListener>();
    private volatile boolean callActive;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneListener = new CallStateListener(this);
    IPhone phone;

    /**
     * The new listener is told the current state at once and added to the list under the same
     * lock. This way no start or end can slip in between those two steps and go unseen.
     */
    public final void addListener(final ILegacyPhoneListener listener)
    {
        synchronized (listeners)
        {
            if (callActive)
            {
                listener.onCallStarted();
            } else
            {
                listener.onCallEnded();
            }
            listeners.add(listener);
        }
    }

    private void removeListener(final ILegacyPhoneListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    /**
     * The flag is changed inside the lock, so a listener being added at the same moment either
     * gets the new state directly or is in the list when the loop runs.
     */
    final void notifyCallStarted()
    {
        synchronized (listeners)
        {
            callActive = true;
            for (ILegacyPhoneListener listener : listeners)
            {
                listener.onCallStarted();
            }
        }
    }

    final void notifyCallEnded()
    {
        synchronized (listeners)
        {
            callActive = false;
            for (ILegacyPhoneListener listener : listeners)
            {
                listener.onCallEnded();
            }
        }
    }

    @Override
    public final void eventIncomingCall(final String number)
    {
        // Read without the lock; the flag is volatile, so a notify call on another thread is seen.
        if (callActive)
        {
            // reject incoming calls while a phone call is active
            phone.hangup();
        }
    }

    public final boolean isCallActive()
    {
        return callActive;
    }

    public final void startListening(final Context context, final IPhone phone)
    {
        this.phone = phone;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call-state changes only. The same listener object is later unregistered in
        // release.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public final void release()
    {
        // Passing LISTEN_NONE with the same listener stops all further call-state callbacks.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }
}
