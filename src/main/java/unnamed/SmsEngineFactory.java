package unnamed;

import com.raltenex.registration.sms.ISmsEngine;

/**
 * Creates an ISmsEngine
 */
public final class SmsEngineFactory
{
    /**
     * Creates an ISmsEngine based upon the user settings.
     * The user settings determine which "mock" engines can be used (if any).
     *
     * @return ISmsEngine
     */
    public static ISmsEngine createSmsEngine()
    {
        AppSettings settings = AppSettings.getInstance();

        // The "real" SMS mode is the default.  Must explicitly enable
        // the device settings to override this default behavior.
        return settings.getBoolean("misc.disable_self_sms")
                ? new SelfSmsEngine()
                : settings.getBoolean("misc.fake_registration_sms")
                    ? new InboxSmsEngine()
                    : new RealSmsEngine();
    }
}
