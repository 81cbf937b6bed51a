/*
 * Creates audio codec objects backed by native code only after the "bindings" native library is
 * loaded; each factory returns null when loading fails.
 */
package unnamed;

import com.raltenex.audio.AMRCodec;
import com.raltenex.audio.SpeexCodec;
import com.raltenex.audio.SpeexEchoCanceller;

public final class NativeCodecs {
    private static boolean librariesLoaded = false;

    /**
     * Success is cached in librariesLoaded. A failure is logged and the load is tried again on the
     * next call, because the flag stays false.
     */
    private static boolean loadBindings() {
        if (!librariesLoaded) {
            try {
                System.loadLibrary("bindings");
                librariesLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                PlatformFactory.getLogger("NativeCodecs").error("Cannot load bindings native library: " + e.getMessage());
            }
        }
        return librariesLoaded;
    }

    public static AMRCodec createAmrCodec() {
        return loadBindings() ? new AMRCodec() : null;
    }

    public static SpeexCodec createSpeexCodec() {
        return loadBindings() ? new SpeexCodec() : null;
    }

    public static SpeexEchoCanceller createSpeexEchoCanceller() {
        return loadBindings() ? new SpeexEchoCanceller() : null;
    }
}
