/*
 * Builds JSON array text in a StringBuilder and uses a first-element flag to put commas between
 * elements. beginArray resets the flag so the first element inside gets no comma, and endArray
 * clears it so a following sibling does. For example, beginArray, appendString("a"), appendInt(3),
 * endArray yields ["a",3] followed by a newline. The writer can also be read as a CharSequence
 * over the text built so far.
 */
package unnamed;

import java.util.Iterator;

public final class JsonWriter implements CharSequence
{
    private StringBuilder buffer = new StringBuilder();

    private boolean firstElement = true;

    public JsonWriter()
    {
    }

    private static void appendQuoted(final String value, final StringBuilder buffer)
    {
        buffer.append('\"');
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled again. Control characters are written as
        // six-character unicode escapes.
        for (final char c : value.replaceAll("\\\\", "\\\\\\\\").replace("\"", "\\\"").toCharArray())
        {
            buffer.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        buffer.append('\"');
    }

    private JsonWriter append(final String value, final boolean quote)
    {
        writeSeparator();

        // A null value still writes its separator, so a comma is kept with no value after it.
        if (value != null)
        {
            if (quote)
            {
                appendQuoted(value, buffer);
            }
            else
            {
                buffer.append(value);
            }
        }

        return this;
    }

    private void writeSeparator()
    {
        if (!firstElement)
        {
            buffer.append(',');
        }

        firstElement = false;
    }

    /**
     * Strips any run of commas at the end; for example, two null strings after 2 leave "[1,2,,"
     * and this cuts it back to "[1,2" before endArray adds the bracket.
     */
    private void trimTrailingCommas()
    {
        int length = buffer.length();

        while (length > 0 && buffer.charAt(length - 1) == ',')
        {
            --length;
        }

        if (length < buffer.length())
        {
            buffer.delete(length, buffer.length());
        }
    }

    public final JsonWriter appendAll(final Iterator<String> iterator)
    {
        while (iterator.hasNext())
        {
            appendString(iterator.next());
        }

        return this;
    }

    public final JsonWriter appendString(final String value)
    {
        return append(value, true);
    }

    public final JsonWriter appendInt(final int value)
    {
        return this.append(Integer.toString(value), false);
    }

    @Override
    public final char charAt(final int index)
    {
        return buffer.charAt(index);
    }

    @Override
    public final int length()
    {
        return buffer.length();
    }

    @Override
    public final CharSequence subSequence(final int start, final int end)
    {
        return buffer.subSequence(start, end);
    }

    @Override
    public final String toString()
    {
        return buffer.toString();
    }

    public final JsonWriter beginArray()
    {
        writeSeparator();
        buffer.append('[');
        firstElement = true;
        return this;
    }

    public final JsonWriter endArray()
    {
        trimTrailingCommas();
        buffer.append("]\n");
        firstElement = false;
        return this;
    }
}
