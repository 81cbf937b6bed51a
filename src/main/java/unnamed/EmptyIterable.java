/*
 * Iterable with no elements, returning the same shared empty iterator on every call.
 */
package unnamed;

import java.util.Iterator;

final class EmptyIterable
  implements Iterable<Object>
{
  @Override
  public final Iterator<Object> iterator()
  {
    return SmallSortedMap.EmptyValues.EMPTY_ITERATOR;
  }
}
