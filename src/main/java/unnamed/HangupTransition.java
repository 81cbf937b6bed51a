/*
 * Ends the current call by stopping audio, optionally sending the hangup to the server,
 * reinitializing the network and reporting the hangup reason to listeners, then returns 7.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.net.INetwork;
import com.raltenex.platform.IAudio;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

/**
 * Transition that ends the current call.
 */
final class HangupTransition implements ITransition {
    private static final ILogger log = PlatformFactory.getLogger("TranstionHangup");

    public HangupTransition(IAudio audio, INetwork network, ICommandTransport commandTransport) {
        this.audio = audio;
        this.network = network;
        this.commandTransport = commandTransport;
    }

    @Override
    public final int handle(ICommand cmd) throws Exception {
        // The command must be a HangupCommand; any other type fails this cast with
        // ClassCastException before any teardown happens.
        HangupCommand hangup = (HangupCommand) cmd;
        log.info("TransitionHangup");
        ErrorReporter.getQueue().cancel(0);
        // A failure while stopping audio is logged and swallowed, so the network reset and the
        // listener notification still happen.
        try {
            audio.deinitialize();
        } catch (Exception e) {
            log.info("Audio deinitialization interrupted");
        }
        // Type 110 sends the hangup to the server before the network is reinitialized.
        if (cmd.getType() == 110) {
            commandTransport.sendHangup();
        }
        network.initialize();
        int reason = hangup.getReason();
        log.info("reason = " + reason);
        ConnectionController.getInstance().fireHangup(reason);
        return 7;
    }

    private IAudio audio;
    private INetwork network;
    private ICommandTransport commandTransport;
}
