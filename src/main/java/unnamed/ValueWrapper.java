/*
 * Message with type id 11 whose only content is an ItemList payload, exposed through getPayload.
 */
package unnamed;

public final class ValueWrapper extends BaseMessage
{

    private ItemList payload;

    public ValueWrapper(ItemList payload)
    {
        // message type id
        super(11);
        this.payload = payload;
    }

    public final ItemList getPayload()
    {
        return payload;
    }
}
