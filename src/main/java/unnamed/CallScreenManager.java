/*
 * Opens the call screen activity when a call is placed or arrives. If a screen is still
 * registered, it first asks that screen to finish and blocks until the screen is cleared.
 * setCallScreen and clearCallScreen keep the current screen under lock, and clearCallScreen's
 * notifyAll wakes the thread waiting in showCallScreenWhenReady.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.raltenex.platform.ILogger;
import com.raltenex.ui.CallScreenActivity;

public final class CallScreenManager extends BaseCallListener {
  /**
   * This is resolved during class initialization, so PlatformFactory.setInstance must have run
   * before this class is first used.
   */
  private static final ILogger LOG = PlatformFactory.getLogger( "CallScreenManager" );
  private CallScreenActivity callScreen;
  private final Object lock = new Object();
  private Context context;
  private PhoneStateMonitor phoneStateMonitor;

  public CallScreenManager(Context ctx, PhoneStateMonitor phoneStateMonitor) {
    this.context = ctx;
    this.phoneStateMonitor = phoneStateMonitor;
  }

  public final void setCallScreen(CallScreenActivity callScreen) {
    synchronized( lock ) {
      this.callScreen = callScreen;
     }
  }
  
  public final void clearCallScreen() {
    synchronized( lock ) {
      this.callScreen = null;    
      // Wakes any thread blocked in showCallScreenWhenReady so it can see the null and go on.
      lock.notifyAll();
    }
  } 

  @Override
  public final void eventOutgoingRequest(String number) {
    showCallScreenWhenReady();
  }
  
  @Override
  public final void eventIncomingCall(String userId) {
    // An incoming call opens the screen only when the phone state monitor reports no active call.
    if (!phoneStateMonitor.isCallActive()) {
      showCallScreenWhenReady();
    }
  }
  
  private void showCallScreenWhenReady() {
    synchronized (lock) {
      if (callScreen != null) {
        // The wait loop below holds this thread until clearCallScreen sets the field to null.
        callScreen.finishCall();
      }
      try {
        // A loop rather than a single wait, so a spurious wakeup or another screen being set in
        // between makes it wait again.
        while (callScreen != null) {
          lock.wait();
        }
      } catch ( InterruptedException e ) {
        LOG.logWarning( e.getMessage(), e );
        // Clears the interrupt flag. The activity is then started even though the old screen may
        // still be registered.
        Thread.interrupted();
      }
      // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is not an
      // Activity.
      Intent intent = new Intent(context, CallScreenActivity.class).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      context.startActivity( intent );
    }
  }
}
