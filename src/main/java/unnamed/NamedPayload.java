/*
 * Message with type value 4 that pairs a name with a Settings2 payload, both set once in the
 * constructor.
 */
package unnamed;

public final class NamedPayload extends BaseMessage
{
    private String name;

    private Settings2 payload;

    public NamedPayload(final String name, final Settings2 payload)
    {
        super(4);

        this.name = name;
        this.payload = payload;
    }

    public final String getName()
    {
        return name;
    }

    public final Settings2 getPayload()
    {
        return payload;
    }
}
