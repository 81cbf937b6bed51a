package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.platform.IHandshaker;

/**
 * Handshake for an already connected session: asks the transport for status and moves to state 4.
 */
public final class ConnectedHandshaker implements IHandshaker {
    @Override
    public final int start(ICommandTransport transport) throws Exception {
        transport.sendHandshakeDebug();
        return 4;
    }
}
