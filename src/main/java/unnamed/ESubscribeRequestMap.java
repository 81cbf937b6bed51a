/*
 * Lets protobuf parsing turn a wire number into an IMVProtocol.ESubscribeRequest constant by
 * delegating to the enum's valueOf(int) lookup.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class ESubscribeRequestMap implements Internal.EnumLiteMap {
    private static IMVProtocol.ESubscribeRequest toSubscribeRequest(int value) {
        return IMVProtocol.ESubscribeRequest.valueOf(value);
    }

    @Override
    public final Internal.EnumLite findValueByNumber(int value) {
        return toSubscribeRequest(value);
    }
}
