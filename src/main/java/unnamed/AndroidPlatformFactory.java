/*
 * Supplies the Android implementations behind the platform factory's methods. Channel statistics,
 * network statistics and the event bus are created with the factory, and the certificate store,
 * domain identity and command factory are built on first request and then returned each time. The
 * command factory is built from the domain identity, which in turn is built from the options and a
 * digester factory.
 */
package unnamed;

import android.content.Context;

import com.raltenex.audio.IAudioSender;
import com.raltenex.messaging.ImvMessageListener;
import com.raltenex.platform.IAudio;
import com.raltenex.platform.IInviteSender;
import com.raltenex.platform.ILogger;
import com.raltenex.platform.IOptions;
import com.raltenex.platform.ITCPConnection;
import com.raltenex.platform.IUDPConnection;
import com.raltenex.platform.security.ICertValidator;
import com.raltenex.platform.security.ICertificateStore;
import com.raltenex.platform.security.ICipherManager;
import com.raltenex.platform.security.IDiffieHellman;
import com.raltenex.platform.security.IDigesterFactory;
import com.raltenex.platform.security.ISignManager;
import com.raltenex.sm.SMQueue;
import com.raltenex.statistics.INetworkStats;

import java.io.IOException;

/**
 * The Android platform services. The options, statistics, domain identity and event bus are
 * shared; sockets and crypto helpers are new on every call, since they hold per-use state.
 */
public final class AndroidPlatformFactory extends PlatformFactory {
   private final Context context;
   /**
    * These three are created once with the factory and the same object is returned on every call.
    */
   private final ChannelStats channelStats = new ChannelStats();
   private final INetworkStats networkStats = new NullStatistics();
   private final EventBus eventBus = new EventBus();
   private DomainIdentity domainIdentity;
   private ProtocolHandler commandFactory;
   private ICertificateStore certificateStore;

   public AndroidPlatformFactory(Context context) {
      this.context = context;
   }

   @Override
   public ILogger createLogger(String name) {
      return new AndroidLogger(name);
   }

   @Override
   public IAudio createAudio(IAudioSender sender, SMQueue sendBuffer) {
      // Each audio session gets a codec registry of its own, along with the caller's send buffer
      // and sender.
      return new AudioSession(new CodecRegistry(), sendBuffer, sender);
   }

   @Override
   public IOptions createOptions() {
      // The options are the AppSettings singleton, so every caller reads and writes the same
      // settings.
      return AppSettings.getInstance();
   }

   @Override
   public EventBus createEventBus() {
      return eventBus;
   }

   @Override
   public ITCPConnection createTcpConnection() {
      return new SocketConnection();
   }

   @Override
   public IUDPConnection createUdpConnection() throws IOException {
      return new UdpConnection();
   }

   /**
    * Synchronized so that concurrent first calls build one store and all callers then share it.
    */
   @Override
   public synchronized ICertificateStore createCertificateStore() {
      if (certificateStore == null) {
         certificateStore = new CertificateStore(context);
      }
      return certificateStore;
   }

   @Override
   public ICertValidator createCertValidator() {
      return new CertValidator();
   }

   @Override
   public ICipherManager createCipherManager() {
      return new AesCipherManager();
   }

   @Override
   public IDiffieHellman createDiffieHellman() {
      return new DiffieHellman();
   }

   @Override
   public ISignManager createSignManager() {
      return new DsaSignManager();
   }

   @Override
   public IDigesterFactory createDigesterFactory() {
      return new Md5Sha256DigesterFactory();
   }

   @Override
   public IInviteSender createInviteSender() {
      return new ImvMessageListener(context);
   }

   @Override
   public ChannelStats createChannelStats() {
      return channelStats;
   }

   /**
    * Built once from the shared options and a new digester factory; later calls return it.
    */
   @Override
   public synchronized DomainIdentity createDomainIdentity() {
      if (domainIdentity == null) {
         domainIdentity = new DomainIdentity(createOptions(), createDigesterFactory());
      }
      return domainIdentity;
   }

   @Override
   public INetworkStats createNetworkStats() {
      return networkStats;
   }

   @Override
   public synchronized ProtocolHandler createCommandFactory() {
      if (commandFactory == null) {
         // Calls createDomainIdentity under the same lock, which Java locks allow to be taken
         // again by the same thread, so the command factory always wraps the shared identity.
         commandFactory = new MessageEncoder(createDomainIdentity(), createOptions());
      }
      return commandFactory;
   }
}
