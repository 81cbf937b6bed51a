/*
 * Adapts the platform logger interface to Android's Log class. Each instance logs under one shared
 * tag and puts its own name in front of every message it writes, so many named loggers share one
 * logcat filter and can still be told apart.
 */
package unnamed;

import android.util.Log;

import com.raltenex.platform.ILogger;

public final class AndroidLogger implements ILogger {
  /**
   * The tag is static, so logcat output from all instances can be filtered by this one tag.
   */
  private static final String tag = "VoiceApp";
  private final String prefix;

  public AndroidLogger(String p) {
    // The colon is added once, here. A logger named "CallScreenManager" therefore writes lines
    // such as "CallScreenManager:connected".
    prefix = p + ":";
  }
  
  @Override
  public final void logDebug(String s) {
    
  }
  
  @Override
  public final void logError(String msg, Exception ex) {
    
  }

  @Override
  public final void error(String msg) {
    Log.e(tag, prefix + msg);
  }

  @Override
  public final void logWarning(String msg, Exception ex) {
    Log.e(tag, prefix + msg, ex);
  }

  @Override
  public final void info(String msg) {
    Log.i(tag, prefix + msg);
  }


  @Override
  public final void logInfoWithException(String msg, Exception e) {
    Log.i(tag, prefix + msg, e);
  }


  @Override
  public final void logTrace(String msg) {
    Log.w(tag, prefix + msg);
  }


  @Override
  public final void logFatal(String msg, Exception ex) {
    Log.w(tag, prefix + msg, ex);
  }    

  @Override
  public final void error(String msg, Exception ex) {
    Log.e(tag, prefix + msg, ex);
  }

  @Override
  public final void warn(String msg) {
    Log.w(tag, prefix + msg);
  }

  @Override
  public final void warn(String msg, Exception ex) {
    Log.w(tag, prefix + msg, ex);
  }

  @Override
  public final void debug(String msg, Exception ex) {
    Log.d(tag, prefix + msg, ex);
  }

  @Override
  public final void logException(String msg, Exception ex) {
    Log.e(tag, prefix + msg, ex);
  }
}
