package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * What the contacts provider knows about one phone number; found stays false when nothing matched.
 */
public final class Contact {
    /**
     * Plain public fields with no checks. Callers fill them, and any may stay null, 0 or false.
     */
    public String name;
    public String phoneNumber;
    public String lookupNumber;
    public String phoneLabel;
    public String numberLabel;
    public int numberType;
    public int photoResource;
    public long contactId;
    public boolean found;
    public boolean needUpdate;
    public boolean isCachedPhotoCurrent;
    public boolean shouldSendToVoicemail;
    public Uri contactRefUri;
    public Uri contactRingtoneUri;
    public Drawable cachedPhoto;
}
