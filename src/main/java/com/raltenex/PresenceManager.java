package com.raltenex;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import unnamed.BaseCallListener;
import unnamed.CallNotifier;

/**
 * The contacts' presence: the last status the server's rosters gave for each subscribed number
 * (true when online). A contact that comes online or goes offline posts its notification.
 */
public final class PresenceManager extends BaseCallListener {
    private final Hashtable<String, Boolean> presences = new Hashtable<String, Boolean>();
    private final CallNotifier notifier;

    public PresenceManager(final CallNotifier notifier) {
        this.notifier = notifier;
    }

    /** Each number mapped to true when online. */
    public Hashtable getPresences() {
        // The table itself, not a copy: later rosters change what the caller holds.
        return presences;
    }

    /** A roster: the status of some numbers, merged over the ones known. */
    @Override
    public void eventPresence(final Hashtable roster) {
        for (Iterator<?> it = roster.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
            final String number = (String) entry.getKey();
            final boolean online = (Boolean) entry.getValue();
            // put returns the earlier status, null for a number not seen before, so a new number
            // reported online counts as coming online.
            final Boolean before = presences.put(number, online);
            if (online && !Boolean.TRUE.equals(before)) {
                notifier.notifyOnline(number);
            } else if (!online && Boolean.TRUE.equals(before)) {
                notifier.notifyOffline(number);
            }
        }
    }
}
