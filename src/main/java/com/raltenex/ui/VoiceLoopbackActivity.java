/*
 * Lets the user pick any concrete codec and start or stop the shared loopback manager with it. The
 * button's label is always read back from the manager's state after each change, and the loopback
 * is stopped when the screen is destroyed.
 */
package com.raltenex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.raltenex.R;
import com.raltenex.audio.PreferredCodec;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioCallManager;

/**
 * The voice loopback test: the microphone is encoded with the chosen codec, decoded and played
 * back on the speaker, until Stop or until the screen closes.
 */
public class VoiceLoopbackActivity extends Activity implements View.OnClickListener {
    private Spinner codecs;
    private Button startStop;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_loopback_screen);
        final List<PreferredCodec> choices = new ArrayList<PreferredCodec>();
        for (PreferredCodec codec : PreferredCodec.values()) {
            // ANY is left out of the choices, so start is always given one specific codec.
            if (codec != PreferredCodec.ANY) {
                choices.add(codec);
            }
        }
        codecs = (Spinner) findViewById(R.id.codecs_spinner);
        codecs.setAdapter(new ArrayAdapter<PreferredCodec>(this, android.R.layout.simple_spinner_item, choices));
        startStop = (Button) findViewById(R.id.start_stop_button);
        startStop.setOnClickListener(this);
        showState();
    }

    @Override
    protected void onDestroy() {
        // Stopping here keeps the shared loopback from running on after its screen is gone.
        AudioCallManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onClick(final View view) {
        final AudioCallManager loopback = AudioCallManager.getInstance();
        // One button toggles: a running loopback is stopped, otherwise one is started with the
        // codec selected now.
        if (loopback.isStarted()) {
            loopback.stop();
        } else {
            loopback.start((PreferredCodec) codecs.getSelectedItem());
        }
        showState();
    }

    /**
     * The label comes from the shared manager rather than a local flag, so a loopback already
     * running when the screen opens shows Stop.
     */
    private void showState() {
        startStop.setText(AudioCallManager.getInstance().isStarted() ? R.string.loopback_stop : R.string.loopback_start);
    }
}
