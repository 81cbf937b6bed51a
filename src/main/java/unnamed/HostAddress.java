package unnamed;

/**
 * An IPv4 host and port the server lists; as the client's call endpoint it is a UDP endpoint.
 */
public final class HostAddress {

    /**
     * The IPv4 address in one int; callers turn it into text with ByteUtils2.intToIpString.
     */
    private int address;
    private int port;

    private HostAddress(int address, int port) {
        this.address = address;
        this.port = port;
    }

    public static HostAddress create(int address, int port) {
        return new HostAddress(address, port);
    }

    public final int getAddress() {
        return this.address;
    }

    public final int getPort() {
        return this.port;
    }

    /**
     * Always 0, UDP.
     */
    public final int getTransport() {
        return 0;
    }
}
