/*
 * Handles a handshake challenge arriving at the state machine. It first cancels any pending
 * delayed error in slot 0, then has the authenticator answer the challenge over the transport. It
 * then re-arms slot 0 with a 30-second timeout error, reports the connection as connecting and
 * returns 4.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

final class CertificateRequestTransition implements ITransition {
    private static final ILogger LOGGER = PlatformFactory.getLogger("TransitionCertificateRequest");
    private ICommandTransport transport;
    private CertAuthenticator sender;

    public CertificateRequestTransition(ICommandTransport transport, CertAuthenticator sender) {
        this.transport = transport;
        this.sender = sender;
    }

    @Override
    public final int handle(ICommand command) throws Exception {
        LOGGER.info("Process CertificateRequest...");
        // Cancelling first keeps an earlier timeout in slot 0 from firing while this challenge is
        // answered.
        ErrorReporter.getInstance().cancel(0);
        // The cast throws ClassCastException if the command is not a HandshakeChallenge.
        this.sender.processChallenge((HandshakeChallenge) command, this.transport);
        // 30000 ms, so the timeout error is posted only if slot 0 is not cancelled within 30
        // seconds.
        ErrorReporter.getInstance().postDelayed(0, new ErrorCommand("TransitionCertificateRequest Timeout"), 30000L);
        ConnectionController.getInstance().fireConnecting();
        return 4;
    }
}
