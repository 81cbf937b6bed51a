/*
 * Bound at construction to one transport; handle returns -1 after sending, and any exception from
 * the transport propagates to the caller.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

/**
 * Forwards a SendMessageCommand's recipient and body to the transport as a message.
 */
public final class SendMessageTransition implements ITransition {
    private ICommandTransport transport;

    SendMessageTransition(ICommandTransport transport) {
        this.transport = transport;
    }

    @Override
    public final int handle(ICommand packet) throws Exception {
        // Throws ClassCastException for any command that is not a SendMessageCommand.
        SendMessageCommand command = (SendMessageCommand) packet;
        transport.sendMessage(command.getTo(), command.getMessage());
        return -1;
    }
}
