/*
 * Handles a disconnect by tearing down audio and the network session, telling listeners why, and
 * clearing key material before returning 1 to complete the state change. The reason passed to
 * listeners depends on the command. An IError supplies its own reason, a DisconnectCommand
 * supplies its numeric code as a string, and anything else yields "Disconnect".
 */
package unnamed;

import com.raltenex.net.INetwork;
import com.raltenex.platform.IAudio;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;
import com.raltenex.sm.cmd.IError;

/**
 * Transition class for disconnect events
 */

final class DisconnectTransition implements ITransition {
    private static final ILogger log = PlatformFactory.getLogger("TransitionDisconnect");
    private IAudio audio;
    private INetwork session;
    private DomainIdentity credentials;

    public DisconnectTransition(IAudio audio, INetwork session) {
        this.audio = audio;
        this.session = session;
        credentials = PlatformFactory.getInstance().createDomainIdentity();
    }

    @Override
    public final int handle(ICommand cmd) throws Exception {
        log.info("Disconnecting...");
        ErrorReporter.getQueue().cancel(0);
        ErrorReporter.getQueue().cancel(1);
        ErrorReporter.getQueue().cancel(2);
        audio.deinitialize();
        // The session is disconnected and then initialized again, leaving it ready for a later
        // connect.
        session.disconnect();
        session.initialize();

        // notifying UI
        if (cmd instanceof IError) {
            IError errCmd = (IError) cmd;
            ConnectionController.getInstance().fireDisconnected(errCmd.getReason());
        } else if (cmd instanceof DisconnectCommand) {
            DisconnectCommand disconnectCmd = (DisconnectCommand) cmd;
            // For RECONNECT_CODE (301) the hash and domain from the command are stored in
            // credentials first; listeners then receive the code as the string "301".
            if (disconnectCmd.getCode() == RECONNECT_CODE) {
                credentials.storeUserHash(disconnectCmd.getHash(),
                        disconnectCmd.getDomain());

                String reconnect = "Reconnect with hash="
                        + credentials.getUserHash() + " domain=" + credentials.getDomainPart();
            }
            ConnectionController.getInstance().fireDisconnected(Integer.toString(((DisconnectCommand) cmd).getCode()));
        } else {
            ConnectionController.getInstance().fireDisconnected("Disconnect");
        }

        // Key material is reset only after listeners have been notified.
        KeyMaterial.getInstance().reset();
        // completing state change
        return 1;
    }

    private static final int RECONNECT_CODE = 301;
}
