package com.raltenex.messaging;

import android.content.Context;
import android.content.Intent;

import com.raltenex.messaging.transaction.ImvMessageReceivedService;
import com.raltenex.platform.IInviteSender;

import unnamed.BaseCallListener;
import unnamed.SendMessageCommand;

/**
 * Hands the phone's message events to ImvMessageReceivedService: a message received from the
 * server (INCOMING_MESSAGE), a sent message's status (MESSAGE_STATUS), and, as the invite sender,
 * the server's invite to pass on by SMS (SEND_INVITE).
 */
public final class ImvMessageListener extends BaseCallListener implements IInviteSender {
    private final Context context;

    public ImvMessageListener(Context context) {
        this.context = context;
    }

    @Override
    public void eventMessageReceived(String from, String message) {
        context.startService(new ImvMessage(from, message).store(intent("com.raltenex.messaging.INCOMING_MESSAGE")));
    }

    @Override
    public void eventMessageNotification(int id, int status) {
        // The id is widened to long, so a receiver must read it with getLongExtra. Reading it as
        // an int extra gives the default value.
        context.startService(intent("com.raltenex.messaging.MESSAGE_STATUS")
                .putExtra("message_id", (long) id).putExtra("message_status", status));
    }

    @Override
    public void sendInvite(SendMessageCommand command) {
        context.startService(new ImvMessage(command.getTo(), command.getMessage()).store(intent("com.raltenex.messaging.SEND_INVITE")));
    }

    private Intent intent(String action) {
        // setClass makes the intent explicit. The action alone tells the service which event it
        // carries.
        return new Intent(action).setClass(context, ImvMessageReceivedService.class);
    }
}
