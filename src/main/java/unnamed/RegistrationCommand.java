package unnamed;

/**
 * Type 8: an account the server hands out, with its login, password, server and domain.
 */
public final class RegistrationCommand extends BaseMessage {

    /**
     * These are set once in the constructor, and nothing in this class changes them.
     */
    private String login;
    private String password;
    private String serverAddress;
    private String serverName;
    private String domain;

    public RegistrationCommand(String login, String password, String serverAddress,
            String serverName, String domain) {
        // Type 8 is the registration command's fixed message type.
        super(8);
        this.login = login;
        this.password = password;
        this.serverAddress = serverAddress;
        this.serverName = serverName;
        this.domain = domain;
    }
}
