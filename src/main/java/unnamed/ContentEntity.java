/*
 * Holds one entity's ContentValues together with an ordered batch of operations, each pairing a
 * Uri with its own ContentValues. Callers append operations through addOperation and read the
 * entity values and the batch back through the getters.
 */
package unnamed;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

public final class ContentEntity
{

    public ContentEntity(final ContentValues values)
    {
        this.values = values;
        this.batch = new ArrayList<Operation>();
    }

    public static final class Operation
    {
        public Operation(final Uri uri, final ContentValues values)
        {
            this.uri = uri;
            this.values = values;
        }

        public final Uri uri;
        public final ContentValues values;
    }

    private final ContentValues values;
    /**
     * Operations keep the order in which addOperation appended them, and duplicates are kept.
     */
    private final ArrayList<Operation> batch;

    public final ContentValues getEntityValues()
    {
        return values;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes to it alter this entity's
     * batch.
     */
    public final ArrayList<Operation> getBatch()
    {
        return batch;
    }

    public final void addOperation(final Uri uri, final ContentValues values)
    {
        batch.add(new Operation(uri, values));
    }

    @Override
    public final String toString()
    {
        final StringBuilder buf = new StringBuilder();
        buf.append("Entity: ").append(getEntityValues());
        // For one operation the output looks like "Entity: <values>" followed by two indented
        // lines: the Uri, then "-> <values>".
        for (Operation dataItem : getBatch())
        {
            buf.append("\n  ").append(dataItem.uri);
            buf.append("\n  -> ").append(dataItem.values);
        }
        return buf.toString();
    }
}
