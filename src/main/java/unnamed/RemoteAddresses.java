package unnamed;

import com.raltenex.protocol.IMVProtocol;

/**
 * Type 5: the call is connected; carries the server's remote hosts as sent.
 */
public final class RemoteAddresses extends BaseMessage {

    private IMVProtocol.HostList addresses;

    public RemoteAddresses(IMVProtocol.HostList addresses) {
        super(5);
        // The host list is kept by reference, as received.
        this.addresses = addresses;
    }

    public final IMVProtocol.HostList getAddresses() {
        return addresses;
    }
}
