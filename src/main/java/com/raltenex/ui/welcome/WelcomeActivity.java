/*
 * Shows a splash screen that moves on to registration after five seconds or on the first tap on
 * its root view, whichever comes first. Both paths run launchRegistration, which starts the
 * registration screen in a new task and finishes this one.
 */
package com.raltenex.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.raltenex.R;
import com.raltenex.registration.RegistrationActivity;

public class WelcomeActivity extends Activity implements View.OnClickListener {
    private Runnable launchRunnable;
    private Handler handler;

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);

        findViewById(R.id.welcome_root_view).setOnClickListener(this);

        launchRunnable = new Runnable() {
            public void run() {
                launchRegistration();
            }
        };

        handler = new Handler();
        // The Handler is created on the UI thread in onCreate, so the runnable runs there after
        // 5000 ms.
        handler.postDelayed(launchRunnable, 5000);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View v) {
        launchRegistration();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Leaving the screen, by Back too, cancels the pending start of registration.
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
    }

    /**
     * Starts the registration screen and closes this one.
     */
    private void launchRegistration() {
        final Intent introIntent = new Intent(getApplicationContext(), RegistrationActivity.class);
        introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(introIntent);

        // Removing the pending runnable here stops a tap followed by the timer from starting
        // registration twice.
        handler.removeCallbacks(launchRunnable);
        finish();
    }
}
