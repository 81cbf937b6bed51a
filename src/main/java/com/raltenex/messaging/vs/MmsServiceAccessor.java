/*
 * Starts the messaging transaction service by explicit component name, falling back to a second
 * package's transaction service. Both methods try the first component and use the fallback only
 * when startService returns null.
 */
package com.raltenex.messaging.vs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MmsServiceAccessor {
    private static Intent createMmsServiceIntent() {
        return new Intent().setClassName("com.android.mms", "com.android.mms.transaction.TransactionService");
    }

    private static Intent createMmsServiceIntentForMotorolaCliq() {
        return new Intent().setClassName("com.motorola.blur.conversations",
                "com.motorola.blur.conversations.transaction.TransactionService");
    }

    public static boolean startMmsService(Context context) {
        // Short-circuit or: the second intent is sent only if the first start found no service.
        return ((context.startService(createMmsServiceIntent()) != null) || (context
                .startService(createMmsServiceIntentForMotorolaCliq()) != null));
    }

    public static boolean downloadMms(Context context, Uri mmsUri) {
        boolean success = true;

        Intent intent = createMmsServiceIntent();
        intent.putExtra("uri", mmsUri.toString());
        intent.putExtra("type", 1);

        // The fallback needs its own fresh intent, so the same two extras are copied onto it.
        if (context.startService(intent) == null) {
            intent = createMmsServiceIntentForMotorolaCliq();
            intent.putExtra("uri", mmsUri.toString());
            intent.putExtra("type", 1);

            success = context.startService(intent) != null;
        }

        return success;
    }
}
