/*
 * Handles a reconnect command by dropping the current network link and connecting to the address,
 * port and timeout the command carries, then arming a 30-second error timer.
 */
package unnamed;

import com.raltenex.net.INetwork;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

final class ReconnectTransition implements ITransition {
    private static final ILogger LOG = PlatformFactory.getLogger("TransitionReconnect");
    private INetwork network;

    public ReconnectTransition(INetwork network) {
        this.network = network;
    }

    @Override
    public final int handle(ICommand command) throws Exception {
        // Cancels a pending error with id 0, the same id that is rearmed below.
        ErrorReporter.getInstance().cancel(0);
        // Any command other than OllehCommand fails here with ClassCastException.
        OllehCommand ollehCommand = (OllehCommand) command;
        String address = ollehCommand.getIpAddress();
        int port = ollehCommand.getPort();
        int timeout = ollehCommand.getTimeout();
        LOG.info("Reconnecting to " + address + ":" + port);

        this.network.disconnect();
        this.network.reconnect(address, port, timeout);

        ErrorReporter.getInstance().postDelayed(0, new ErrorCommand("TransitionReconnect Timeout"), 30 * 1000);
        ConnectionController.getInstance().fireConnecting();
        return 2;
    }
}
