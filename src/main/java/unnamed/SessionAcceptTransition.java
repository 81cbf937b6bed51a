/*
 * Handles an accepted session by sending the accept command and arming a delayed timeout error. It
 * then notifies the connection controller and returns 10 to the state machine.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

/**
 *  Handles the response that accepts the session.
 */
final class SessionAcceptTransition implements ITransition
{
    private static final ILogger LOG = PlatformFactory.getLogger("TransitionSessionResponse");

    private ICommandTransport transport;

    public SessionAcceptTransition(ICommandTransport transport)
    {
        this.transport = transport;
    }

    @Override
    public final int handle(ICommand command) throws Exception
    {
        LOG.info("InitSessionAccept");

        // Session has been accepted.
        transport.sendInitSessionAccept();
        // The error is posted after 30 * 1000 ms, that is 30 seconds.
        ErrorReporter.getInstance().postDelayed(0,
                new ErrorCommand("TransitionSessionAccept Timeout"),
                30 * 1000);

        ConnectionController.getInstance().fireSessionResponse();
        return 10;
    }
}
