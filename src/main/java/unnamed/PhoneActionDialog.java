package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.raltenex.R;

/**
 * What to do with a contact's number that is not on Raltenex: call it over GSM, past the app's own
 * interception of the dialer, or invite its owner through the call server.
 */
public final class PhoneActionDialog extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * The number as the user picked it; it is both the title and the target of either action.
     */
    private final String number;

    public PhoneActionDialog(Activity activity, String number) {
        super(activity);
        this.number = number;
        setTitle(number);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.call_over_gsm), this);
        setButton(BUTTON_NEUTRAL, activity.getString(R.string.invite_send), this);
    }

    /**
     * Only the positive and neutral buttons are set, so any click other than positive is the
     * invite button.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppComponents components = AppComponents.getInstance();
        if (which == BUTTON_POSITIVE) {
            // Goes through the call interceptor, which places the call past the app's own handling
            // of the dialer.
            components.getCallInterceptor().placeCall(number);
        } else if (components.getCallInterceptor().isConnected()) {
            components.getStateMachine().setStatus(number, getContext().getString(R.string.invite_email_body));
            Toast.makeText(getContext(), R.string.confirm_sendinvite_sent_toast, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.confirm_sendinvite_disconnected_toast, Toast.LENGTH_SHORT).show();
        }
    }
}
