/*
 * Orders data kinds by ascending order field.
 */
package unnamed;

import com.raltenex.contacts.registered.model.ContactsSource;

import java.util.Comparator;

public final class ContactSourceComparator
  implements Comparator
{
  @Override
  public final int compare(Object lhs, Object rhs)
  {
    return compareByRank((ContactsSource.DataKind)lhs, (ContactsSource.DataKind)rhs);
  }

  private static int compareByRank(ContactsSource.DataKind a, ContactsSource.DataKind b)
  {
    // The difference is negative when a comes first; orders 2 and 5 give -3.
    return a.order - b.order;
  }
}
