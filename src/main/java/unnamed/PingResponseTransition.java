/*
 * Handles a ping response command by logging it and calling the static
 * PingManager.handlePingResponse; it ignores the command's contents and returns -1.
 */
package unnamed;

import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

final class PingResponseTransition implements ITransition {
    private static final ILogger LOGGER = PlatformFactory.getLogger("TransitionPingResponse");
    private PingManager owner;

    public PingResponseTransition(PingManager owner) {
        this.owner = owner;
    }

    @Override
    public final int handle(ICommand p) throws Exception {
        LOGGER.info("PingResponse");
        PingManager.handlePingResponse();
        return -1;
    }
}
