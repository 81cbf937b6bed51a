package unnamed;

import com.google.protobuf.LazyStringList;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Read-only view of the delegate. Reads go to the delegate, so its later changes show through.
 * AbstractList's own add, set and remove already throw UnsupportedOperationException, so only the
 * iterators and c need overrides.
 */
public final class UnmodifiableStringList extends AbstractList<String>

    implements LazyStringList, RandomAccess {
    private final LazyStringList delegate;

    public UnmodifiableStringList(LazyStringList delegate) {
        this.delegate = delegate;
    }

    private String getString(int index) {
        return this.delegate.get(index);
    }

    public final int size() {
        return this.delegate.size();
    }

    public final ByteSequence w(int index) {
        return this.delegate.w(index);
    }

    /**
     * Always throws; values can't be added through this view.
     */
    public final void c(ByteSequence value) {
        throw new UnsupportedOperationException();
    }

    /**
     * The delegate's iterator is created when this method runs, so the delegate checks the range
     * of index at that point.
     */
    public final ListIterator<String> listIterator(int index) {
        return new ListIterator<String>() {
            private ListIterator<String> delegateListIterator;

            private static void rejectAdd(String value) {
                throw new UnsupportedOperationException();
            }

            private static void rejectSet(String value) {
                throw new UnsupportedOperationException();
            }

            {
                // Runs after the anonymous class's fields are set up, so the captured index and
                // delegate are used as given.
                delegateListIterator = delegate.listIterator(index);
            }

            public final boolean hasNext() {
                return this.delegateListIterator.hasNext();
            }

            public final String next() {
                return this.delegateListIterator.next();
            }

            public final boolean hasPrevious() {
                return this.delegateListIterator.hasPrevious();
            }

            public final String previous() {
                return this.delegateListIterator.previous();
            }

            public final int nextIndex() {
                return this.delegateListIterator.nextIndex();
            }

            public final int previousIndex() {
                return this.delegateListIterator.previousIndex();
            }

            // All three mutators throw whatever the argument is, keeping the view read-only during
            // iteration.
            public final void remove() {
                throw new UnsupportedOperationException();
            }

            public final void set(String value) {
                rejectSet(value);
            }

            public final void add(String value) {
                rejectAdd(value);
            }

        };
    }

    /**
     * Wraps the delegate's own iterator, so behaviour under concurrent modification is the
     * delegate's.
     */
    public final Iterator<String> iterator() {
        return new Iterator<String>() {
            private Iterator<String> delegateIterator;

            {
                delegateIterator = delegate.iterator();
            }

            public final boolean hasNext() {
                return this.delegateIterator.hasNext();
            }

            public final String next() {
                return this.delegateIterator.next();
            }

            public final void remove() {
                throw new UnsupportedOperationException();
            }

        };
    }

    public final String get(int index) {
        return getString(index);
    }
}
