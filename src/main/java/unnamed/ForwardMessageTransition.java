/*
 * Transition that hands an incoming message's sender and text to
 * ConnectionController.fireMessageReceived and returns -1.
 */
package unnamed;

import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

public final class ForwardMessageTransition
  implements ITransition
{
  @Override
  public final int handle(ICommand cmdin)
    throws Exception
  {
    SendMessageCommand in = (SendMessageCommand)cmdin;
    ConnectionController.getInstance().fireMessageReceived(in.getFrom(), in.getMessage());
    return -1;
  }
}
