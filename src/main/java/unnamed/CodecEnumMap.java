/*
 * Protobuf enum lookup that maps a wire number to the matching IMVProtocol.ECodec constant through
 * ECodec.valueOf.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class CodecEnumMap implements Internal.EnumLiteMap {
	
	@Override
	public final Internal.EnumLite findValueByNumber(int value) {
		return toCodec(value);
	}

	private static IMVProtocol.ECodec toCodec(int value) {
		return IMVProtocol.ECodec.valueOf(value);
	}

}
