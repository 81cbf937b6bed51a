/*
 * Listens to registration but reacts only to an SMS timeout result, sending a report that names
 * the phone number the SMS was sent to. The other callbacks do nothing.
 */
package unnamed;

import com.raltenex.platform.ILogger;
import com.raltenex.registration.RegistrationManager;

/**
 * Automatically reports timed out SMS invites
 */
public final class SmsInviteFailReporter implements RegistrationManager.Listener
{
    private static final ILogger LOG = PlatformFactory.getLogger("SmsInviteFailReporter");

    private RegistrationManager registrationManager;

    public SmsInviteFailReporter(RegistrationManager manager)
    {
        this.registrationManager = manager;
    }

    @Override
    public final void onStarted()
    {
    }

    @Override
    public final void onPreconditionFail(RegistrationManager.PreconditionFail fail)
    {
    }

    @Override
    public final void onStage(RegistrationManager.Stage stage)
    {
    }

    @Override
    public final void onResult(RegistrationManager.Result result)
    {
        if (result == RegistrationManager.Result.SMS_TIMEOUT)
        {

            // The report is built and sent on a new thread, so onResult returns at once; the phone
            // number is read from the manager when that thread runs.
            new Thread()
            {
                @Override
                public final void run()
                {
                    ReportManager manager = ReportManager.getInstance();
                    MessageHeader header = manager.createHeader();

                    header.setTo(registrationManager.getPhoneNumber());
                    header.setMessage("Registration SMS to " + registrationManager.getPhoneNumber() + " not received.");
                    header.setEnabled(true);
                    header.setSubject("AutoRegistration");
                    header.setAcknowledged(true);
                    manager.send(header);
                }
            }.start();
        }
    }
}
