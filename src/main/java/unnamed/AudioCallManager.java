/*
 * Keeps one shared audio call session. Start builds, configures and starts an engine with speaker
 * routing, and stop routes back to the earpiece and then stops and releases the engine. The
 * started flag turns repeated start or stop calls into no-ops, and each public method locks the
 * instance so they never interleave.
 */
package unnamed;

import com.raltenex.audio.AudioRouter;
import com.raltenex.audio.PreferredCodec;

public final class AudioCallManager {
    private static final AudioCallManager INSTANCE = new AudioCallManager();
    /**
     * Fetched while the static INSTANCE is being built, so AppComponents must be ready when this
     * class first loads.
     */
    private AudioRouter audioRouter = AppComponents.getInstance().getAudioRouter();
    private boolean started;
    private AudioEngine engine;

    private AudioCallManager() {
    }

    public static AudioCallManager getInstance() {
        return INSTANCE;
    }

    public final synchronized void start(PreferredCodec codec) {
        if (!started) {
            int delayMs = AppSettings.getInstance().getInt("audio.aec.playdelay");
            AecDelayConfig delayConfig = new AecDelayConfig(delayMs);
            engine = new AudioEngine(ErrorReporter.getInstance(), delayConfig);
            // The config is created before the engine that needs it, and it gets the engine's
            // connection only once the engine exists.
            delayConfig.setNetworkConnection(engine.getNetworkConnection());
            engine.configure(codec.getName(), codec.getSettings());
            audioRouter.routeToSpeaker();
            audioRouter.eventBeginConversation();
            engine.start();
            started = true;
        }
    }

    public final synchronized void stop() {
        if (started) {
            audioRouter.routeToEarpiece();
            audioRouter.eventHangup(0);
            engine.stop();
            engine.release();
            started = false;
        }
    }

    public final synchronized boolean isStarted() {
        return started;
    }
}
