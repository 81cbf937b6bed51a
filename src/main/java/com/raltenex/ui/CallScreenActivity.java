package com.raltenex.ui;

import android.app.Activity;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

import com.raltenex.IPhone;
import com.raltenex.R;
import com.raltenex.statistics.IAudioStats;

import unnamed.AppComponents;
import unnamed.BaseCallListener;
import unnamed.CallInterceptor;
import unnamed.CallState;
import unnamed.ConnectionController;
import unnamed.Contact;
import unnamed.StringUtils;

/**
 * The call screen; the call notifications open it. It shows who is on the call and the controls
 * of the call's phase: dialing, incoming (accept, decline), the conversation with its timer, and
 * the end. Held near the face, it locks itself against taps.
 */
public class CallScreenActivity extends Activity
        implements View.OnClickListener, UpdateTimer.OnTickListener, ProximityHandler.Callback {
    /** How long the ended call stays on the screen. */
    private static final long ENDED_SHOWN_MS = 2000;

    /**
     * Every view that showPhase toggles; a view left out keeps its visibility across phases.
     */
    private static final int[] PHASE_VIEWS = {R.id.dialing_controls, R.id.incoming_controls,
            R.id.conversation_controls, R.id.quality_stats_view, R.id.call_hungup_button, R.id.end_call_controls};

    private CallInterceptor interceptor;
    private IPhone phone;
    private UpdateTimer timer;
    private ProximityHandler proximity;

    /**
     * These events can arrive off the UI thread, so each one posts its view work with
     * runOnUiThread.
     */
    private final BaseCallListener events = new BaseCallListener() {
        @Override
        public void eventBeginConversation() {
            runOnUiThread(new Runnable() {
                public void run() {
                    showPhase(R.id.conversation_controls);
                    // Also called directly from onCreate when the call is already in conversation.
                    timer.start();
                }
            });
        }

        @Override
        public void eventHangup(final int reason) {
            showEnded();
        }

        @Override
        public void eventDisconnected(final String reason) {
            showEnded();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_screen_layout);
        interceptor = AppComponents.getInstance().getCallInterceptor();
        phone = AppComponents.getInstance().getStateMachine();
        timer = new UpdateTimer(this);
        proximity = new ProximityHandler(this, (SensorManager) getSystemService(SENSOR_SERVICE));
        for (int id : new int[] {R.id.call_hungup_button, R.id.call_accept_button, R.id.call_decline_button}) {
            findViewById(id).setOnClickListener(this);
        }

        final Contact call = interceptor.getCurrentCall();
        // With no current call, the name and number keep the layout's text.
        if (call != null) {
            ((TextView) findViewById(R.id.caller_name_text)).setText(
                    StringUtils.isNotEmpty(call.name) ? call.name : call.phoneNumber);
            ((TextView) findViewById(R.id.caller_number_text)).setText(call.phoneNumber);
        }
        // Cleared in onDestroy.
        AppComponents.getInstance().getCallScreenManager().setCallScreen(this);
        // The hub sends each event to all its listeners under its lock, so joining it and reading the
        // state under that lock neither misses an event nor reads a state that an event is changing.
        final CallState state;
        synchronized (ConnectionController.getInstance()) {
            phone.addListener(events);
            state = interceptor.getCallState();
        }
        // Opening during a call shows the phase it is already in, not always dialing.
        if (CallState.isIdle(state) || state.getState() == 3) {
            showEnded();
        } else if (state.getState() == 2) {
            events.eventBeginConversation();
        } else {
            // An outgoing call shows dialing; every other call type shows incoming.
            showPhase(state.getType() == CallLog.Calls.OUTGOING_TYPE ? R.id.dialing_controls : R.id.incoming_controls);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The proximity lock works only while the screen is in front.
        proximity.enable();
    }

    @Override
    protected void onPause() {
        proximity.disable();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unhooking here stops later events from reaching a destroyed screen; cancelling stops the
        // ticks.
        phone.removeListener(events);
        timer.cancel();
        AppComponents.getInstance().getCallScreenManager().clearCallScreen();
        super.onDestroy();
    }

    /**
     * Closes the screen for a new call; called from any thread.
     */
    public final void finishCall() {
        runOnUiThread(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.call_accept_button) {
            phone.startSession();
        } else if (view.getId() == R.id.call_decline_button) {
            phone.endSession();
        } else {
            // Only three buttons get this listener, so this branch is the hang-up button.
            phone.hangup();
        }
    }

    @Override
    public void onTick(final long seconds) {
        ((TextView) findViewById(R.id.elapsed_time_text)).setText(
                String.format("%d:%02d", seconds / 60, seconds % 60));
        // A quality above 0 shows the warning; 0 or below hides it.
        findViewById(R.id.network_warning).setVisibility(
                interceptor.getQuality() > 0 ? View.VISIBLE : View.GONE);
        final IAudioStats stats = AppComponents.getInstance().getAudioStats();
        ((TextView) findViewById(R.id.stats_text)).setText(String.format("Received %d \u00b7 lost %d \u00b7 late %d",
                stats.getReceivedCount(), stats.getLostCount(), stats.getLateCount()));
    }

    @Override
    public void onNear() {
        findViewById(R.id.screen_locker).setVisibility(View.VISIBLE);
    }

    @Override
    public void onFar() {
        findViewById(R.id.screen_locker).setVisibility(View.GONE);
    }

    /** The call is over: the end shows for a moment, then the screen closes. */
    private void showEnded() {
        runOnUiThread(new Runnable() {
            public void run() {
                timer.cancel();
                showPhase(R.id.end_call_controls);
                // Posting on a view runs the close on the UI thread ENDED_SHOWN_MS later.
                findViewById(R.id.end_call_controls).postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, ENDED_SHOWN_MS);
            }
        });
    }

    /**
     * Shows the controls of one phase, with the hang-up button while dialing or talking, and the
     * statistics while talking.
     */
    private void showPhase(final int controls) {
        for (int id : PHASE_VIEWS) {
            // && binds tighter than ||: hang-up while dialing or talking, or the statistics while
            // talking.
            final boolean live = id == R.id.call_hungup_button
                    && (controls == R.id.dialing_controls || controls == R.id.conversation_controls)
                    || id == R.id.quality_stats_view && controls == R.id.conversation_controls;
            findViewById(id).setVisibility(id == controls || live ? View.VISIBLE : View.GONE);
        }
    }
}
