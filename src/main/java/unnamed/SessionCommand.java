package unnamed;

import java.util.Hashtable;

/**
 * The server's roster: the given type, sender, recipient, id, and each user name mapped to true
 * when online.
 */
public final class SessionCommand extends BaseMessage {

    private String from;
    private String to;
    private int id;
    private Hashtable data;

    public SessionCommand(int type, String from, String to, int id, Hashtable data) {
        // The type is given by the caller, unlike the fixed-type commands. TransitionTable handles
        // this one as command 0.
        super(type);
        this.from = from;
        this.to = to;
        this.id = id;
        this.data = data;
    }

    /**
     * This returns the table itself, so changes to it show in the command.
     */
    public Hashtable getData() {
        return data;
    }
}
