package com.raltenex.contacts.registered.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltenex.R;

import unnamed.ContactSource;

/**
 * The contact card's header: the contact's name and photo, and a presence icon.
 */
public class ContactHeaderWidget extends FrameLayout {
    private final TextView nameView;
    private final ImageView photoView;
    private final ImageView presenceView;

    public ContactHeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this frame; the layout must have the name, photo and presence ids found
        // below.
        LayoutInflater.from(context).inflate(R.layout.contact_header, this);
        nameView = (TextView) findViewById(R.id.name);
        photoView = (ImageView) findViewById(R.id.photo);
        presenceView = (ImageView) findViewById(R.id.presence);
    }

    /**
     * The header shows no data rows (it has no quick-contact badge), so there is nothing to leave
     * out.
     */
    public void setExcludeMimes(String[] mimeTypes) {
    }

    public void setPresence(int drawableRes) {
        presenceView.setImageResource(drawableRes);
        // The icon shows only once an image is set; clearPresence hides it without clearing it.
        presenceView.setVisibility(View.VISIBLE);
    }

    public void clearPresence() {
        // GONE rather than INVISIBLE, so the hidden icon takes no room.
        presenceView.setVisibility(View.GONE);
    }

    /** Shows the name and photo of the contact the (lookup) URI points at. */
    public void bindFromContactUri(Uri contactUri) {
        Cursor contact = getContext().getContentResolver().query(contactUri,
                new String[] {Contacts.DISPLAY_NAME, Contacts.PHOTO_ID}, null, null, null);
        // The query returns null when the provider cannot be reached; the header then keeps what
        // it showed.
        if (contact == null) {
            return;
        }
        try {
            // No row, as for a deleted contact, leaves the header unchanged.
            if (contact.moveToFirst()) {
                nameView.setText(contact.getString(0));
                // A contact without a photo has no positive id, so no thumbnail is loaded.
                long photoId = contact.getLong(1);
                Bitmap photo = photoId > 0 ? ContactSource.getInstance().loadThumbnail(getContext(), photoId, null) : null;
                photoView.setImageBitmap(photo);
                // Without a photo the view is hidden rather than shown empty.
                photoView.setVisibility(photo != null ? View.VISIBLE : View.GONE);
            }
        } finally {
            // Closed on every path, even when loading the thumbnail throws.
            contact.close();
        }
    }
}
