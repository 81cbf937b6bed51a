/*
 * Lets protobuf parsing turn a wire enum number into an EDestination constant through the
 * generated valueOf lookup.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class DestinationEnumMap
    implements Internal.EnumLiteMap
{
    @Override
    public final Internal.EnumLite findValueByNumber(int number)
    {
        return toDestination(number);
    }

    private static IMVProtocol.EDestination toDestination(int value)
    {
        return IMVProtocol.EDestination.valueOf(value);
    }
}
