package unnamed;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Keeps the last {@code capacity} added items; adding to a full buffer drops the oldest one.
 * Iterates from oldest to newest.
 */
public final class LastLinesBuffer<T> implements Iterable<T>
{
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<T>();

    public LastLinesBuffer(final int capacity)
    {
        this.capacity = capacity;
    }

    public void add(final T item)
    {
        items.addLast(item);
        // With a capacity of 0 or less, nothing is kept.
        if (items.size() > capacity)
        {
            items.removeFirst();
        }
    }

    @Override
    public Iterator<T> iterator()
    {
        // This is the deque's own iterator, so its remove drops that item from the buffer, and an
        // add during iteration makes it fail.
        return items.iterator();
    }
}
