/*
 * Sends the text the user typed as one report with the feedback title as its subject, then closes
 * on success or lets the user try again on failure.
 */
package com.raltenex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltenex.R;

import unnamed.MessageHeader;
import unnamed.ReportManager;

/**
 * Sends the user's feedback to the report host.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
    private EditText feedbackEdit;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        findViewById(R.id.send_button).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        final MessageHeader header = ReportManager.getInstance().createHeader();
        header.setSubject(getString(R.string.feedback_title));
        header.setMessage(feedbackEdit.getText().toString());
        // The button stays disabled while the send runs, so repeated taps cannot queue duplicate
        // reports.
        view.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                // The send runs on its own thread and its result is carried back with
                // runOnUiThread, since the toast, finish and the button may only be touched on the
                // UI thread.
                final boolean sent = ReportManager.getInstance().send(header);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(FeedbackActivity.this,
                                sent ? R.string.feedback_success_message : R.string.feedback_failed_message,
                                Toast.LENGTH_LONG).show();
                        if (sent) {
                            finish();
                        } else {
                            // On failure the screen stays open with the typed text kept, and the
                            // button is enabled again for another try.
                            view.setEnabled(true);
                        }
                    }
                });
            }
        }.start();
    }
}
