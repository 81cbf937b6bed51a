package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

/**
 * Maps protobuf enum numbers to ECodec values for protobuf's enum lookup.
 */
public final class CodecEnumMap implements Internal.EnumLiteMap {
	
	@Override
	public final Internal.EnumLite findValueByNumber(int value) {
		IMVProtocol.ECodec codec = toCodec(value);
		return codec;
	}

	private static IMVProtocol.ECodec toCodec(int p1) {
		return IMVProtocol.ECodec.valueOf(p1);
	}

}
