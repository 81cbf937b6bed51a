// Host fix for local runs and tests under Robolectric, not app code: Android's
// Activity.removeDialog dismisses the managed dialog before it forgets it, while Robolectric's
// shadow only forgets it and leaves it on the screen. This shadow dismisses it first.
package stubs;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class RemovedDialogs extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
