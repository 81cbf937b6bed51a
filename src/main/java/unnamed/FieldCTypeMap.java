/*
 * Maps a protobuf wire number to its FieldOptions.CType constant through the generated valueOf,
 * which gives null for numbers with no constant.
 */
package unnamed;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Internal;

public final class FieldCTypeMap implements Internal.EnumLiteMap {

	@Override
	public final Internal.EnumLite findValueByNumber(int i) {
		return ctypeFromNumber(i);
	}

	private static DescriptorProtos.FieldOptions.CType ctypeFromNumber(int i) {
		return DescriptorProtos.FieldOptions.CType.valueOf(i);
	}
}
