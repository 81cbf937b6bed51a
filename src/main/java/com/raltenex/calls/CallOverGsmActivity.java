package com.raltenex.calls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltenex.R;

import unnamed.AppComponents;

/**
 * Offers to call a number over GSM when the app can't: the extras give the number and the string
 * resource that says why. The GSM call goes past the app's own interception of the dialer.
 */
public class CallOverGsmActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_PHONE_NUMBER = "vxt_phone_number";
    public static final String EXTRA_REASON_TEXT = "vxt_reason_text";

    private String phoneNumber;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_over_gsm_dialog);
        phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        // 0 means no reason was given, and the layout's own text stays.
        final int reason = getIntent().getIntExtra(EXTRA_REASON_TEXT, 0);
        if (reason != 0) {
            ((TextView) findViewById(R.id.reason_text)).setText(reason);
        }
        findViewById(R.id.call_over_gsm_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.call_over_gsm_button) {
            // Goes through the call interceptor so this number reaches the GSM dialer and is not
            // intercepted again.
            AppComponents.getInstance().getCallInterceptor().placeCall(phoneNumber);
        }
        // Either button closes the dialog; only the GSM button places a call.
        finish();
    }
}
