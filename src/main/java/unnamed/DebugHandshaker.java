package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.IHandshaker;

/**
 * Handshake for the debug login: sends the debug handshake and moves to state 4.
 */
public final class DebugHandshaker implements IHandshaker {
    @Override
    public final int start(ICommandTransport transport) throws Exception {
        transport.sendHandshakeDebug();
        // Returns 4 straight after sending, without waiting for the server's reply.
        return 4;
    }
}
