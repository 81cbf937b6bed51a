/*
 * Maps a protobuf wire number to its IMVProtocol.ERequest constant by delegating to
 * ERequest.valueOf.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class RequestTypeMap implements Internal.EnumLiteMap {

	@Override
	public final Internal.EnumLite findValueByNumber(int i) {
		return requestFromNumber(i);
	}

	private static IMVProtocol.ERequest requestFromNumber(int i) {
		return IMVProtocol.ERequest.valueOf(i);
	}
}
