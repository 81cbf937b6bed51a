package com.raltenex.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Switches the phone's audio between normal use and a call, and between the earpiece and the
 * speaker.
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
        // MODE_IN_COMMUNICATION is the audio mode for voice calls made by an app.
        audioManager.setMode(route == ROUTE_IN_CALL ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }

    public final void routeToSpeaker() {
        // The speakerphone setting is separate from the mode; setRoute leaves it as it is.
        audioManager.setSpeakerphoneOn(true);
    }

    public final void routeToEarpiece() {
        audioManager.setSpeakerphoneOn(false);
    }

    public final void eventBeginConversation() {
        setRoute(ROUTE_IN_CALL);
    }

    public final void eventHangup(final int reason) {
        // Any hangup reason puts the mode back to normal; the speaker setting is not touched.
        setRoute(ROUTE_NORMAL);
    }
}
