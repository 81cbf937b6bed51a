package com.raltenex.messaging;

import android.content.Intent;

/** A text and the number it is from or for, carried in an Intent's extras. */
public final class ImvMessage {
    /**
     * Only load reads an intent made by store, and it must use these same keys.
     */
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_TEXT = "text";
    private final String address;
    private final String text;

    public ImvMessage(final String address, final String text) {
        this.address = address;
        this.text = text;
    }

    /** The message in the intent's extras; a missing one is null. */
    public static ImvMessage load(final Intent intent) {
        return new ImvMessage(intent.getStringExtra(EXTRA_ADDRESS), intent.getStringExtra(EXTRA_TEXT));
    }

    /** Puts the message into the intent's extras and returns the intent. */
    public Intent store(final Intent intent) {
        // putExtra returns the same intent, so the intent passed in is returned. A null address or
        // text is stored as null.
        return intent.putExtra(EXTRA_ADDRESS, address).putExtra(EXTRA_TEXT, text);
    }

    public String getAddress() {
        return address;
    }

    public String getText() {
        return text;
    }
}
