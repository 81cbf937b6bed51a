/*
 * Lets protobuf turn a wire number into its EMessage constant by calling EMessage.valueOf.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class EMessageEnumMap

    implements Internal.EnumLiteMap {
    public final Internal.EnumLite findValueByNumber(int value) {
        return IMVProtocol.EMessage.valueOf(value);
    }

}
