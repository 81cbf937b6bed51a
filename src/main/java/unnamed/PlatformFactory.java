/*
 * Abstract factory through which the core gets platform services: logging, audio, options, event
 * bus, TCP and UDP connections, certificates and crypto, invites, statistics and the command
 * handler. One concrete factory is installed with setInstance, and the static getters forward to
 * it. Until then instance is null, so those getters throw NullPointerException. Each getter calls
 * the matching create method, so whether a call returns a new or a shared object is up to the
 * concrete factory.
 */
package unnamed;

import com.raltenex.audio.IAudioSender;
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

public abstract class PlatformFactory {
   private static PlatformFactory instance;

   public static PlatformFactory getInstance() {
      return instance;
   }
   
   /**
    * Must be called before anything that obtains a logger in a static initializer, such as
    * CallScreenManager.
    */
   public static void setInstance(PlatformFactory ins) {
      instance = ins;
   }
   
   
   public abstract ILogger createLogger(String name);
   
   public abstract IAudio createAudio(IAudioSender sender, SMQueue sendBuffer);
   
   public abstract IOptions createOptions();
   
   public abstract EventBus createEventBus();   

   public abstract ITCPConnection createTcpConnection();
  
   public abstract IUDPConnection createUdpConnection() throws IOException;

   /**
    * Security, invite, statistics and domain-identity services have no static shortcut; they are
    * reached through getInstance().
    */
   public abstract ICertificateStore createCertificateStore();

   public abstract ICertValidator createCertValidator();

   public abstract ICipherManager createCipherManager();
   
   public abstract IDiffieHellman createDiffieHellman();

   public abstract ISignManager createSignManager();
   
   public abstract IDigesterFactory createDigesterFactory();
   
   public abstract IInviteSender createInviteSender();

   public abstract ChannelStats createChannelStats();

   public abstract DomainIdentity createDomainIdentity();

   public abstract INetworkStats createNetworkStats();

   public abstract ProtocolHandler createCommandFactory();

   public static IUDPConnection getUdpConnection() throws IOException {
      // Any IOException from the concrete factory reaches the caller unchanged.
      return instance.createUdpConnection();
   }
   
   public static ILogger getLogger( String name ) {
     return instance.createLogger( name );
   }

   public static ITCPConnection getTcpConnection() {
      return instance.createTcpConnection();
   }

   public static IAudio getAudio( IAudioSender sender, SMQueue sendBuffer ) {
      return instance.createAudio( sender, sendBuffer );
   }

   public static IOptions getOptions() {
      return instance.createOptions();
   }

   public static EventBus getEventBus() {
      return instance.createEventBus();
   }

   public static ProtocolHandler getCommandFactory() {
      return instance.createCommandFactory();
   }
}
