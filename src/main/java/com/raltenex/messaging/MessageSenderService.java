package com.raltenex.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Iterator;
import java.util.Map;

import unnamed.AppComponents;

/**
 * The bound service behind IMessageSender: a number is online as the presence rosters last said
 * (compared by digits), and a message goes to the phone's state machine queue as a command 112,
 * whose outcome comes back as the message's status.
 */
public final class MessageSenderService extends Service {
    private final IMessageSender.Stub binder = new IMessageSender.Stub() {
        @Override
        public boolean isOnline(final String destination) {
            final String digits = digits(destination);
            // Keys are cast to String. A value that is not Boolean.TRUE counts as offline.
            for (Iterator<?> it = AppComponents.getInstance().getPresenceManager().getPresences().entrySet().iterator(); it.hasNext(); ) {
                final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                // An empty digit string never matches, so a null or digitless destination is never
                // online. For example, "+1 555-0100" matches a key "15550100".
                if (digits.length() > 0 && digits.equals(digits((String) entry.getKey())) && Boolean.TRUE.equals(entry.getValue())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int send(final long messageId, final String destination, final String body,
                final boolean requestDeliveryStatus) {
            // The id is narrowed to int. The result is always 0 (sent over the app); the real
            // outcome arrives later as the message's status.
            AppComponents.getInstance().getStateMachine().sendMessage((int) messageId, destination, body, requestDeliveryStatus);
            return 0;
        }
    };

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    private static String digits(final String number) {
        return number == null ? "" : number.replaceAll("\\D", "");
    }
}
