/*
 * Maps a wire number to the matching user-status enum constant; protobuf's generated valueOf
 * returns null for an unknown number.
 */
package unnamed;

import com.google.protobuf.Internal;
import com.raltenex.protocol.IMVProtocol;

public final class UserStatusEnumLiteMap
  implements Internal.EnumLiteMap
{
  @Override
  public final Internal.EnumLite findValueByNumber(int number)
  {
    return toUserStatus(number); } private static IMVProtocol.EUserStatus toUserStatus(int value) { return IMVProtocol.EUserStatus.valueOf(value);
  }
}
