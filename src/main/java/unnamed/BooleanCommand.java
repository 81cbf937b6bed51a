/*
 * Message carrying one enabled flag, false by default, built by passing type value 14 to the base
 * class.
 */
package unnamed;

public final class BooleanCommand extends BaseMessage
{
    private boolean enabled;

    public BooleanCommand()
    {
        this(false);
    }

    public BooleanCommand(final boolean enabled)
    {
        super(14);

        this.enabled = enabled;
    }

    public final boolean getEnabled()
    {
        return enabled;
    }
}
