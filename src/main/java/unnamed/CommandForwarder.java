/*
 * Transition that sends the enabled flag of a BooleanCommand as a UDP list request and returns -1
 * in every case.
 */
package unnamed;

import com.raltenex.net.ICommandTransport;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

public final class CommandForwarder implements ITransition {

    private ICommandTransport _transport;

    public CommandForwarder(ICommandTransport transport) {
        this._transport = transport;
    }

    @Override
    public final int handle(ICommand cmd) throws Exception {
        // Any other command type fails this cast with a ClassCastException.
        BooleanCommand b = (BooleanCommand)cmd;

        _transport.sendUdpListRequest(b.getEnabled());

        return -1;
    }

}
