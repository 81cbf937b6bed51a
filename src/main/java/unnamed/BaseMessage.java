/*
 * Command that carries only a numeric type fixed at construction, and whose reported length is
 * always zero.
 */
package unnamed;

import com.raltenex.sm.cmd.ICommand;

public class BaseMessage implements ICommand {
   private int type;

   public BaseMessage(int type) {
      this.type = type;
   }

   @Override
   public final int getLength() {
      return 0;
   }

   @Override
   public final int getType() {
      return this.type;
   }

}
