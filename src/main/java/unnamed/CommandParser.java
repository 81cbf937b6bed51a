package unnamed;

import com.raltenex.sm.cmd.ICommand;

/**
 * Turns the server's Command, which ends a call, into a hangup command.
 */
public final class CommandParser {

    /**
     * The type of the server's Command is the hangup reason, a call response code.
     */
    public static ICommand parse(int type) {
        // Only the reason varies; 6 is passed unchanged for every Command.
        return new HangupCommand(6, type);
    }
}
