package unnamed;

import android.database.Cursor;

import com.raltenex.contacts.registered.model.EntityIterator;

/**
 * Walks a cursor as entities: each getEntity builds one from the current row onwards, and
 * buildEntity leaves the cursor on the first row of the next entity.
 */
public abstract class CursorEntityIterator implements EntityIterator {
    private final Cursor cursor;

    public CursorEntityIterator(Cursor cursor) {
        this.cursor = cursor;
        // On an empty cursor this leaves isAfterLast true, so hasNext is false at once.
        cursor.moveToFirst();
    }

    public abstract ContentEntity buildEntity(Cursor cursor);

    @Override
    public final boolean hasNext() {
        return !cursor.isAfterLast();
    }

    @Override
    public final ContentEntity getEntity() {
        if (!hasNext()) {
            throw new IllegalStateException("no more entities");
        }
        // buildEntity must move the cursor past the entity's rows, or hasNext never turns false.
        return buildEntity(cursor);
    }

    @Override
    public final void reset() {
        cursor.moveToFirst();
    }

    @Override
    public final void close() {
        // Closes the caller's cursor too; the iterator is unusable afterwards.
        cursor.close();
    }
}
