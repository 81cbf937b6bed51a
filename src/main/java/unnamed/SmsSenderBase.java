/*
 * Chooses an SMS sender once when the class loads: LegacySmsSender when the device version is
 * below 4, and SmsSender otherwise. That sender is shared through getInstance for sending a text
 * to a recipient.
 */
package unnamed;

public abstract class SmsSenderBase {
  private static SmsSenderBase instance;

  static {
    if (DeviceInfo.getVersion() < 4) {
      instance = new LegacySmsSender();
    } else {
      instance = new SmsSender();
    }
  }

  protected SmsSenderBase() {
  }

  public static SmsSenderBase getInstance() {
    return instance;
  }
  
  public abstract void sendTextMessage(String recipient, String text);
}
