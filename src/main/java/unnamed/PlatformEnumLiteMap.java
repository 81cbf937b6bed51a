/*
 * Maps a wire number to the matching platforms enum constant; protobuf's generated valueOf returns
 * null for an unknown number.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class PlatformEnumLiteMap implements Internal.EnumLiteMap
{
  @Override
  public final Internal.EnumLite findValueByNumber(int number)
  {
    return toPlatform(number); } private static IMVProtocol.EPlatforms toPlatform(int value) { return IMVProtocol.EPlatforms.valueOf(value);
  }
}
