package unnamed;

/**
 * The server's disconnect, type 2: its code and, with code 301, the new user hash and domain.
 */
public final class DisconnectCommand extends BaseMessage {

    private int code;
    /**
     * Meaningful only with code 301; otherwise it holds whatever the sender passed.
     */
    private int hash;
    private String domain;

    public DisconnectCommand(int code, int hash, String domain) {
        // 2 is this message's type.
        super(2);
        this.code = code;
        this.hash = hash;
        this.domain = domain;
    }

    public final int getCode() {
        return this.code;
    }

    public final int getHash() {
        return this.hash;
    }

    public final String getDomain() {
        return this.domain;
    }
}
