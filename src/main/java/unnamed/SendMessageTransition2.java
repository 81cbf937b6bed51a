/*
 * Sends the command's message through the transport and reports the outcome for its id: status 0
 * on success, or status 2 on failure, after which the exception is rethrown to the caller.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

public final class SendMessageTransition2 implements ITransition {
    private ICommandTransport transport;

    SendMessageTransition2(ICommandTransport transport) {
        this.transport = transport;
    }

    @Override
    public final int handle(ICommand command) throws Exception {
        // Any command other than SendMessageCommand fails here with ClassCastException.
        SendMessageCommand cmd = (SendMessageCommand) command;
        try {
            this.transport.sendMessage(cmd.getId(), cmd.getTo(), cmd.getMessage(), cmd.isFlag());
            ConnectionController.getInstance().fireMessageNotification(cmd.getId(), 0);
            return -1;
        } catch (Exception e) {
            ConnectionController.getInstance().fireMessageNotification(cmd.getId(), 2);
            throw e;
        }
    }

}
