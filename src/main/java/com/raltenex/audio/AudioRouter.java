package com.raltenex.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Switches the phone's audio between normal use and a call.
 */
public final class AudioRouter {
    public static final int ROUTE_NORMAL = 0;
    public static final int ROUTE_IN_CALL = 1;

    private final AudioManager audioManager;

    public AudioRouter(final Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * ROUTE_IN_CALL puts the audio in communication mode; any other route puts it back to normal.
     */
    public final void setRoute(final int route) {
        audioManager.setMode(route == ROUTE_IN_CALL ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }
}
