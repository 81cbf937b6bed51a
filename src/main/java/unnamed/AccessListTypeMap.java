/*
 * Maps a protobuf wire number to its IMVProtocol.EAccessListType constant, so protobuf-lite
 * parsing code can resolve enum fields through forNumber.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class AccessListTypeMap implements Internal.EnumLiteMap
{
    @Override
    public final Internal.EnumLite findValueByNumber(final int input)
    {
        return forNumber(input);
    }

    private static IMVProtocol.EAccessListType forNumber(final int value)
    {
        return IMVProtocol.EAccessListType.forNumber(value);
    }
}
