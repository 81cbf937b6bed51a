/*
 * Pauses and later resumes an installed music player by binding to its playback service for a
 * single call each time. A static map from package name to controller picks the first installed
 * player with a controller. Each pause or play binds, runs one call in onServiceConnected and
 * unbinds. The shared shouldResume flag links the two: pause sets it only if music was playing,
 * and play resumes only when it is set, then clears it. So pause then play leaves a playing player
 * playing again and a stopped one stopped.
 */
package com.raltenex.misc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.htc.music.IMediaPlaybackService;
import com.raltenex.platform.ILogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import unnamed.PlatformFactory;

public final class MediaPlayerController {
  /**
   * One implementation per supported player package; pauseService reports whether it actually
   * paused, and getPackageName also names the service class to bind.
   */
  interface IPlaybackController {
    boolean pauseService(IBinder service) throws RemoteException;
    void playService(IBinder service) throws RemoteException;
    String getPackageName();
  }

  static final class HtcPlaybackController implements IPlaybackController {
    @Override
    public final String getPackageName() {
      return "com.htc.music";
    }

    @Override
    public final boolean pauseService(IBinder service) throws RemoteException {
      boolean shouldResume = false;

      IMediaPlaybackService playbackService
          = IMediaPlaybackService.Stub.asInterface(service);

      // This value is both the pause decision and the return value, so false means nothing was
      // paused and play() will not resume.
      shouldResume = playbackService.isPlaying();
      if (shouldResume) playbackService.pause();

      return shouldResume;
    }

    @Override
    public final void playService(IBinder service) throws RemoteException {
      IMediaPlaybackService playbackService
          = IMediaPlaybackService.Stub.asInterface(service);

      if (!playbackService.isPlaying()) {
        playbackService.play();
      }
    }
  }

  /**
   * Same logic as the other controller, bound through the stock player's own AIDL interface.
   */
  static final class StockPlaybackController implements IPlaybackController {
    @Override
    public final String getPackageName() {
      return "com.android.music";
    }

    @Override
    public final boolean pauseService(IBinder service) throws RemoteException {
      boolean shouldResume = false;

      com.android.music.IMediaPlaybackService playbackService
          = com.android.music.IMediaPlaybackService.Stub.asInterface(service);

      shouldResume = playbackService.isPlaying();
      if (shouldResume) playbackService.pause();

      return shouldResume;
    }

    @Override
    public final void playService(IBinder service) throws RemoteException {
      com.android.music.IMediaPlaybackService playbackService
          = com.android.music.IMediaPlaybackService.Stub.asInterface(service);

      if (!playbackService.isPlaying()) {
        playbackService.play();
      }
    }
  }

  private static final ILogger LOG
      = PlatformFactory.getLogger("MediaPlayerController");

  /**
   * Keyed by each controller's own package name, so a lookup by an installed package's name finds
   * the matching controller; wrapped unmodifiable after filling.
   */
  private static Map<String, IPlaybackController> PLAYBACK_CONTROLLERS;
  static {
    Map<String, IPlaybackController> controllers
        = new HashMap<String, IPlaybackController>();

    IPlaybackController controller = new HtcPlaybackController();
    controllers.put(controller.getPackageName(), controller);

    controller = new StockPlaybackController();
    controllers.put(controller.getPackageName(), controller);

    PLAYBACK_CONTROLLERS = Collections.unmodifiableMap(controllers);
  }

  private Context context;
  private IPlaybackController controller;
  /**
   * Written by the connection callbacks, which do not hold this object's lock, so volatile keeps
   * the flag visible between them and reset().
   */
  private volatile boolean shouldResume;

  public static MediaPlayerController create(Context context) {
    return new MediaPlayerController(context, findInstalledController(context));
  }

  /**
   * Returns the controller for whichever known player appears first in the installed-package list,
   * or null when neither is installed, which turns play() and pause() into no-ops.
   */
  private static IPlaybackController findInstalledController(Context context) {
    IPlaybackController controller = null;

    for (PackageInfo app
        : context.getPackageManager().getInstalledPackages(0)) {
      if (PLAYBACK_CONTROLLERS.containsKey(app.packageName)) {
        controller = PLAYBACK_CONTROLLERS.get(app.packageName);
        break;
      }
    }
    return controller;
  }

  private MediaPlayerController(Context context, IPlaybackController controller) {
    this.context = context;
    this.controller = controller;
    this.shouldResume = false;
  }

  public final synchronized void play() {
    if (controller != null) {
      try {
        final MediaPlayerController self = this;
        ServiceConnection connection = new ServiceConnection() {
          @Override
          public final void onServiceDisconnected(ComponentName name) {
          }
          @Override
          public final void onServiceConnected(ComponentName name,
              IBinder service) {
            try {
              // Playback resumes only if an earlier pause actually stopped something, so music
              // the user had stopped stays stopped, and it resumes once.
              if (self.shouldResume) controller.playService(service);
              self.shouldResume = false;
            } catch (RemoteException ex) {
              LOG.debug(ex.getMessage(), ex);
            }
            // Unbinding inside the callback makes each bind a one-shot call; a connection is never
            // reused.
            context.unbindService(this);
          }
        };

        // Flags 0 omit BIND_AUTO_CREATE, so this bind does not create the player's service itself.
        context.bindService(
            new Intent().setClassName(
                controller.getPackageName(),
                controller.getPackageName() + ".MediaPlaybackService"),
            connection, 0);
      } catch (Exception ex) {
        // Any failure while binding drops the controller for good, so later play() and pause()
        // calls do nothing.
        controller = null;
      }
    }
  }

  /**
   * Clearing the flag makes the next play() leave the player alone even if an earlier pause
   * stopped it.
   */
  public final synchronized void reset() {
    shouldResume = false;
  }

  public final synchronized void pause() {
    if (controller != null) {
      try {
        final MediaPlayerController self = this;
        ServiceConnection connection = new ServiceConnection() {
          @Override
          public final void onServiceDisconnected(ComponentName name) {
          }

          @Override
          public final void onServiceConnected(ComponentName name,
              IBinder service) {
            try {
              // Records that music was playing so play() can restore it; a second pause in the same
              // call finds it paused and must not forget that.
              if (controller.pauseService(service)) self.shouldResume = true;
            } catch (RemoteException ex) {
              LOG.debug(ex.getMessage(), ex);
            }
            context.unbindService(this);
          }
        };

        context.bindService(
            new Intent().setClassName(controller.getPackageName(),
                controller.getPackageName() + ".MediaPlaybackService"),
            connection,
            0);
      } catch (Exception ex) {
        controller = null;
      }
    }
  }
}
