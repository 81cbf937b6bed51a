package unnamed;

import com.raltenex.audio.IAudioCodec;

/**
 * Makes the codec that the server names for a call.
 */
public final class CodecRegistry {

    /**
     * A new codec by its protocol name, or null when the name is unknown or the native codecs
     * can't be loaded.
     */
    public final IAudioCodec getCodec(final String name) {
        // Names are case-sensitive. Each call makes a new codec, which the caller releases.
        if ("AMR".equals(name)) {
            return NativeCodecs.createAmrCodec();
        }
        if ("SPEEX".equals(name)) {
            return NativeCodecs.createSpeexCodec();
        }
        return null;
    }
}
