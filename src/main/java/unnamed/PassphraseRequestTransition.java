/*
 * State-machine transition for a passphrase request: it cancels the pending timeout, hands the
 * command to the handshaker, arms a new 30-second timeout under the same id, and reports that the
 * connection is in progress.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

final class PassphraseRequestTransition implements ITransition
{
    private static final ILogger log = PlatformFactory.getLogger("TransitionPassphraseRequest");

    private ICommandTransport transport;
    private PassphraseHandshaker handler;

    public PassphraseRequestTransition(final ICommandTransport transport,
                                       final PassphraseHandshaker handler)
    {
        this.transport = transport;
        this.handler = handler;
    }

    @Override
    public final int handle(final ICommand command) throws Exception
    {
        log.info("Process PassphraseRequest...");

        ErrorReporter.getInstance().cancel(0);

        // The command must be a SignedMessage or the cast throws; if processing throws, no new
        // timeout is posted.
        handler.processAuthResponse((SignedMessage) command, transport);

        ErrorReporter.getInstance().postDelayed(0, new ErrorCommand("TransitionPassphraseRequest Timeout"), 30000L);

        ConnectionController.getInstance().fireConnecting();

        return 4;
    }
}
