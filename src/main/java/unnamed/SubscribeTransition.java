/*
 * Handles a subscribe command by sending its topic list and force flag to the transport, then
 * returns -1.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

import java.util.Vector;

public final class SubscribeTransition implements ITransition {
    private static final ILogger LOGGER = PlatformFactory.getLogger("TransitionSubscribe");
    private ICommandTransport transport;

    SubscribeTransition(ICommandTransport transport) {
        this.transport = transport;
    }

    @Override
    public final int handle(ICommand packet) throws Exception {
        LOGGER.info("TransitionSubscribe");
        // Throws ClassCastException for any other command type; the topics Vector goes to the
        // transport as returned by getTopics.
        SubscribeCommand subscribeCommand = (SubscribeCommand) packet;
        Vector topics = subscribeCommand.getTopics();
        boolean force = subscribeCommand.isForce();
        transport.sendSubscribeRequest(topics, force);
        return -1;
    }
}
