/*
 * Starts or stops PingManager when the connect.ping preference changes, but ignores changes while
 * disconnected; connecting clears that suspension and disconnecting sets it.
 */
package unnamed;

import android.content.SharedPreferences;

public final class PingSettingsListener extends BaseCallListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private boolean pingSuspended;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // A missing preference reads as false and stops pinging.
        if (!pingSuspended && "connect.ping".equals(key))
        {
            if (prefs.getBoolean("connect.ping", false))
            {
                PingManager.start();
            }
            else
            {
                PingManager.stop();
            }
        }
    }

    @Override
    public final void eventConnected()
    {
        pingSuspended = false;
    }

    @Override
    public final void eventDisconnected(String reason)
    {
        pingSuspended = true;
    }
}
