/*
 * The constructor sets the title and layout. setPhoneNumber fills the layout's text view with a
 * progress string formatted around the number.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.raltenex.R;

/**
 * Shown while the self-invite SMS is prepared and awaited.
 */
public final class RegistrationProgressDialog extends Dialog {
    private final TextView text;

    public RegistrationProgressDialog(Context context) {
        super(context);
        setTitle(R.string.preparing_invite_sms);
        setContentView(R.layout.wait_invite_layout);
        // The view can only be found after setContentView has inflated the layout; before that,
        // findViewById returns null.
        text = (TextView) findViewById(R.id.waiting_for_sms_text);
    }

    public final void setPhoneNumber(String phoneNumber) {
        text.setText(getContext().getString(R.string.waiting_for_sms_progress, phoneNumber));
    }
}
