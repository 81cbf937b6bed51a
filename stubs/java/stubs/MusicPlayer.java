// Stand-in for another app on the phone, for local runs and tests under Robolectric: not a music
// player. The stock player's package (com.android.music) is installed as the phone boots, before
// the app starts, with its MediaPlaybackService, which only keeps whether it plays: play() starts
// it, and it plays until paused. It hooks in as a shadow of Application.onCreate, which runs
// before the app's own Application does its work.
package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.music.IMediaPlaybackService;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class MusicPlayer extends ShadowApplication {
    public static final String PACKAGE = "com.android.music";
    private static volatile Service service;

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        Shadows.shadowOf(application.getPackageManager()).installPackage(info);
        service = new Service();
        setComponentNameAndServiceForBindService(new ComponentName(PACKAGE, PACKAGE + ".MediaPlaybackService"), service);
    }

    /** The player's service on this phone. */
    public static Service service() {
        return service;
    }

    public static final class Service extends IMediaPlaybackService.Stub {
        private volatile boolean playing;

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void play() {
            playing = true;
        }
    }
}
