package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

/**
 * Lets protobuf parsing turn a wire number into an IMVProtocol.ETransport value.
 */
public final class TransportTypeMap implements Internal.EnumLiteMap {

	@Override
	public final Internal.EnumLite findValueByNumber(int i) {
		return transportFromNumber(i);
	}

	private static IMVProtocol.ETransport transportFromNumber(int i) {
		return IMVProtocol.ETransport.valueOf(i);
	}
}
