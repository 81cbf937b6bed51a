/*
 * Registration step that turns the stored invite into an installed client certificate and records
 * the login and update host in app settings. It builds a signing request from the invite's number,
 * URL and token, sends it to the invite URL, and installs the returned certificate. Any exception
 * discards the invite and ends registration with a failure result; success lets the next stage
 * run.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.raltenex.platform.ILogger;
import com.raltenex.registration.RegistrationManager;
import com.raltenex.registration.stages.ProgressReceiver;
import com.raltenex.registration.stages.RegistrationStage;

public final class CertificateStage implements RegistrationStage {
   private static final String SIGN_REQUEST_PATH = "signrequest";
   private static final ILogger LOG =
      PlatformFactory.getLogger("RegistrationManager");
   private CertificateStore keyStore;
   private InviteManager inviteSource;
   public CertificateStage(CertificateStore keyStore, InviteManager inviteSource) {
      this.keyStore = keyStore;
      this.inviteSource = inviteSource;
   }
   @Override
   public final RegistrationResult execute(Context context, ProgressReceiver receiver,
                                          RegistrationManager manager) {
      AppSettings appSettings = AppSettings.getInstance();
      ParsedLink linkData = this.inviteSource.getInvite();
      // With no invite, registration stops before the manager is given anything.
      if(linkData == null) {
         return RegistrationResult
            .finish(RegistrationManager.Result.INVITE_NOT_FOUND);
      }
      manager.setInvite(linkData);
      try {
         String host = Uri.parse(linkData.getUrl()).getHost();
         String login = linkData.getNumber();
         // The login is the invite number with a plus sign in front, so 15551234 becomes
         // +15551234.
         login = "+" + login;
         CertificateRequester requester = new CertificateRequester(
            this.keyStore,
            login,
            linkData.getUrl() + "/" + SIGN_REQUEST_PATH,
            linkData.getToken());
         // The receiver sees one stage change before key generation and another before the request
         // is sent.
         receiver.onStageChanged(RegistrationManager.Stage.GENERATE_KEY);
         requester.createCertificateRequest();
         receiver.onStageChanged(RegistrationManager.Stage.SEND_CSR);
         requester.sendRegistrationRequest();
         requester.installCertificate();
         // Settings are written only after installation succeeds, so a failure at any earlier step
         // leaves them untouched.
         appSettings.setString("auth.uid", login);
         appSettings.setString("update.host", host);
      } catch (Exception e) {
         this.inviteSource.discardInvite();
         return RegistrationResult.finish(RegistrationManager.Result.CERTIFICATE_REQUEST_FAILED);
      }

      return RegistrationResult.proceed();
   }
}
