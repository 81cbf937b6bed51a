/*
 * Starts listening for a registration SMS before sending one: the listener is added, the notifier
 * is registered with the context, and only then is the text sent to the number.
 */
package unnamed;

import android.content.Context;

import com.raltenex.platform.ILogger;
import com.raltenex.registration.RegistrationManager;
import com.raltenex.registration.sms.ISmsEngine;
import com.raltenex.registration.sms.RegistrationSmsNotifier;

public final class RealSmsEngine
  implements ISmsEngine
{
  private static ILogger logger = PlatformFactory.getLogger("SMSEngine");

  @Override
  public final void awaitSms(Context context, RegistrationManager mgr, RegistrationSmsNotifier.Listener l, String number, String text)
  {
    RegistrationSmsNotifier notificator = mgr.getSmsNotifier();
    notificator.addListener(l);
    notificator.register(context);

    SmsSenderBase.getInstance().sendTextMessage(number, text);
  }
}
