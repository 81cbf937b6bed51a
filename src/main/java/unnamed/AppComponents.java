package unnamed;

import android.content.Context;

import com.raltenex.connection.ConnectionManager;
import com.raltenex.net.UdpTestManager;

/**
 * The app's registry of shared parts, created once by the Application before any component runs.
 * getInstance and getInstance2 return the same instance.
 */
public final class AppComponents {
    private static AppComponents instance;

    private final Context context;
    private final PhoneImpl phone;
    private final ConnectionManager connectionManager;
    private final PingSettingsListener pingSettings = new PingSettingsListener();
    private ErrorMessages errorMessages;

    private AppComponents(Context context) {
        this.context = context;
        TransitionTable.build();
        phone = new PhoneImpl();
        phone.addListener(UdpTestManager.getInstance());
        phone.addListener(pingSettings);
        AppSettings.getInstance().addChangeListener(pingSettings);
        connectionManager = new ConnectionManager(context, phone);
        ReportManager.create(context);
        phone.init();
    }

    static void create(Context context) {
        instance = new AppComponents(context.getApplicationContext());
    }

    public static AppComponents getInstance() {
        return instance;
    }

    public static AppComponents getInstance2() {
        return instance;
    }

    public final PhoneImpl getStateMachine() {
        return phone;
    }

    public final ConnectionManager getNetworkConnection() {
        return connectionManager;
    }

    public final synchronized ErrorMessages getErrorMessages() {
        if (errorMessages == null) {
            errorMessages = ErrorMessages.fromContext(context);
        }
        return errorMessages;
    }
}
