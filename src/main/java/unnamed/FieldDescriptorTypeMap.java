/*
 * Maps a protobuf wire number to the FieldDescriptorProto.Type enum for generated code; valueOf
 * returns null when a number has no matching type.
 */
package unnamed;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Internal;

public final class FieldDescriptorTypeMap implements Internal.EnumLiteMap {
    @Override
    public final Internal.EnumLite findValueByNumber(int value) {
        return toFieldType(value);
    }

    private static DescriptorProtos.FieldDescriptorProto.Type toFieldType(int value) {
        return DescriptorProtos.FieldDescriptorProto.Type.valueOf(value);
    }
}
