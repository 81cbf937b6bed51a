/*
 * Carries an incoming call as a type 3 message: the caller, the codec name and its settings, all
 * set once in the constructor and then only read.
 */
package unnamed;

/**
 * An incoming call, type 3: the caller and the codec the call uses.
 */
public final class InitSessionCommand extends BaseMessage {

    private String caller;
    private String codecName;
    private Settings2 codecSettings;

    public InitSessionCommand(String caller, String codecName, Settings2 codecSettings) {
        super(3);
        this.caller = caller;
        this.codecName = codecName;
        this.codecSettings = codecSettings;
    }

    public final String getCaller() {
        return this.caller;
    }

    public final String getCodecName() {
        return this.codecName;
    }

    public final Settings2 getCodecSettings() {
        return this.codecSettings;
    }
}
