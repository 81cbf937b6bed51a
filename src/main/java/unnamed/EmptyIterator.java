/*
 * An iterator that is always exhausted: hasNext() is false, next() always throws, and remove() is
 * unsupported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over nothing, shared as SmallSortedMap.EmptyValues.EMPTY_ITERATOR.
 */
final class EmptyIterator
  implements Iterator<Object>
{
  @Override
  public final boolean hasNext()
  {
    return false;
  }

  @Override
  public final Object next()
  {
    throw new NoSuchElementException();
  }

  @Override
  public final void remove()
  {
    throw new UnsupportedOperationException();
  }
}
