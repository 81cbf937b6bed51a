/*
 * Builds every shared part of the app in one constructor, in an order in which each part exists
 * before the parts given it, and wires most of them as listeners on the state machine. The static
 * instance is set before construction goes on, since parts built inside reach the registry through
 * getInstance. Getters hand out the parts; the user data and channel statistics are fetched from
 * the platform factory on each call, and the error messages are loaded on first use.
 */
package unnamed;

import android.content.Context;

import com.raltenex.PresenceManager;
import com.raltenex.audio.AudioRouter;
import com.raltenex.connection.ConnectionManager;
import com.raltenex.contacts.ContactsListenerManager;
import com.raltenex.contacts.registered.RegisteredUsersSyncer;
import com.raltenex.messaging.ImvMessageListener;
import com.raltenex.net.UdpTestManager;
import com.raltenex.registration.RegistrationManager;

/**
 * The app's registry of shared parts, created once by the Application before any component runs.
 */
public final class AppComponents {
    /**
     * Null until create runs; set first inside the constructor and again when create returns.
     */
    private static AppComponents instance;

    private final Context context;
    private final PhoneImpl phone;
    private final ConnectionManager connectionManager;
    private final AudioRouter audioRouter;
    private final CallNotifier notifier;
    private final RegistrationManager registrationManager;
    private final CallInterceptor callInterceptor;
    private final CallScreenManager callScreenManager;
    private final PresenceManager presenceManager;
    private final ContactsListenerManager contactsListenerManager;
    private final ContactManager contactManager;
    private final SyncStore syncStore = new SyncStore();
    private final RegisteredUsersSyncer registeredUsersSyncer;
    private final PingSettingsListener pingSettings = new PingSettingsListener();
    private final NetworkStatistics statistics = new NetworkStatistics();
    private final AmrDecoder amrDecoder = new AmrDecoder();
    private final UpdateManager updateManager;
    /**
     * Not final: loaded on first request by getErrorMessages.
     */
    private ErrorMessages errorMessages;

    private AppComponents(Context context) {
        this.context = context;
        // The audio session that the state machine builds, and the notifier's constructor, reach
        // the registry through getInstance.
        instance = this;
        TransitionTable.build();
        phone = new PhoneImpl();
        phone.addListener(UdpTestManager.getInstance());
        phone.addListener(pingSettings);
        // The same object hears both state machine events and settings changes.
        AppSettings.getInstance().addChangeListener(pingSettings);
        connectionManager = new ConnectionManager(context, phone);
        audioRouter = new AudioRouter(context);
        notifier = new CallNotifier(context, audioRouter);
        // The notifier hears both the connection manager and the state machine.
        connectionManager.addListener(notifier);
        // The last listener added hears an event first: the interceptor sets the current call
        // before the notifier reads it.
        phone.addListener(notifier);
        presenceManager = new PresenceManager(notifier);
        phone.addListener(presenceManager);
        callInterceptor = new CallInterceptor(phone, context, presenceManager);
        // Given after both exist, since the interceptor is built with the presence manager that
        // the notifier was given.
        notifier.setCallSession(callInterceptor);
        phone.addListener(callInterceptor);
        UdpTestManager.getInstance().addQualityListener(callInterceptor);
        PhoneStateMonitor phoneStateMonitor = new PhoneStateMonitor();
        callScreenManager = new CallScreenManager(context, phoneStateMonitor);
        phone.addListener(callScreenManager);
        phone.addListener(new CallSoundListener(context));
        phone.addListener(new ImvMessageListener(context));
        // The monitor is handed the state machine before it is added as that machine's listener.
        phoneStateMonitor.startListening(context, phone);
        phone.addListener(phoneStateMonitor);
        ReportManager.create(context);
        // Subscribes the contacts' numbers to presence when the contacts change.
        contactsListenerManager = new ContactsListenerManager(context);
        contactManager = new ContactManager(context, phone, notifier);
        contactsListenerManager.addListener(contactManager);
        // Loads the stored registered users into the sync store.
        registeredUsersSyncer = new RegisteredUsersSyncer(context, syncStore);
        registeredUsersSyncer.init();
        // Each connection to the call server starts an update check in the background.
        updateManager = new UpdateManager(context);
        phone.addListener(updateManager);
        // The cast requires the platform factory's certificate store to be a CertificateStore; any
        // other type would throw ClassCastException here.
        registrationManager = new RegistrationManager(context,
                (CertificateStore) PlatformFactory.getInstance().createCertificateStore(), connectionManager);
        // Called last, once every listener above is registered and every part exists.
        phone.init();
    }

    static void create(Context context) {
        // The application context is kept, so the registry never holds on to an Activity.
        instance = new AppComponents(context.getApplicationContext());
    }

    /**
     * Returns null before create has run.
     */
    public static AppComponents getInstance() {
        return instance;
    }

    public final PhoneImpl getStateMachine() {
        return phone;
    }

    public final ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public final RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    /**
     * The data derived from the account's uid, which a new registration starts afresh.
     */
    public final DomainIdentity getUserData() {
        // Not held in a field; each call asks the platform factory.
        return PlatformFactory.getInstance().createDomainIdentity();
    }

    public final PresenceManager getPresenceManager() {
        return presenceManager;
    }

    /**
     * The registered users in memory, which the contact card marks.
     */
    public final SyncStore getRegisteredUsers() {
        return syncStore;
    }

    public final RegisteredUsersSyncer getRegisteredUsersSyncer() {
        return registeredUsersSyncer;
    }

    public final CallInterceptor getCallInterceptor() {
        return callInterceptor;
    }

    public final CallScreenManager getCallScreenManager() {
        return callScreenManager;
    }

    public final CallNotifier getNotifier() {
        return notifier;
    }

    public final NetworkStatistics getAudioStats() {
        return statistics;
    }

    /**
     * The same NetworkStatistics object backs both the audio and the jitter statistics.
     */
    public final NetworkStatistics getJitterStats() {
        return statistics;
    }

    public final ChannelStats getChannelStats() {
        return PlatformFactory.getInstance().createChannelStats();
    }

    public final AmrDecoder getAmrDecoder() {
        return amrDecoder;
    }

    public final UpdateManager getUpdateManager() {
        return updateManager;
    }

    public final AudioRouter getAudioRouter() {
        return audioRouter;
    }

    /**
     * Synchronized so that concurrent first calls load the messages from the context only once.
     */
    public final synchronized ErrorMessages getErrorMessages() {
        if (errorMessages == null) {
            errorMessages = ErrorMessages.fromContext(context);
        }
        return errorMessages;
    }
}
