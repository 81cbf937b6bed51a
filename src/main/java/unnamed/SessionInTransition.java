/*
 * Handles an incoming session setup: configures audio with the command's codec name and settings,
 * signals a session response, then reports an incoming call from the caller and returns 8.
 */
package unnamed;

import com.raltenex.net.INetwork;
import com.raltenex.platform.IAudio;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.ITransition;
import com.raltenex.sm.cmd.ICommand;

final class SessionInTransition
  implements ITransition
{
  private static final ILogger logger = PlatformFactory.getLogger("TransitionSessionIn");
  private IAudio audio;
  private INetwork network;

  public SessionInTransition(IAudio audio, INetwork network)
  {
    this.audio = audio;
    this.network = network;
  }

  @Override
  public final int handle(ICommand cmd) throws Exception
  {
    logger.info("InitSessionIn processed ");
    // Any other command type fails here with ClassCastException.
    InitSessionCommand in = (InitSessionCommand)cmd;

    this.audio.initialize(in.getCodecName(), in.getCodecSettings());
    ConnectionController.getInstance().fireSessionResponse();

    String caller = in.getCaller();
    ConnectionController.getInstance().fireIncomingCall(caller);

    return 8;
  }
}
