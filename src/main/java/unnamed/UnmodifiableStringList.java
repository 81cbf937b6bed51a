/*
 * Forwards every read of a LazyStringList to the wrapped list, whether as String, ByteString, byte
 * array or raw element, and makes every write path throw UnsupportedOperationException. The list
 * views and iterators it hands out are read-only too, so no reference obtained from it can change
 * the delegate. RandomAccess lets callers loop by index, and get goes straight to the delegate.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.LazyStringList;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Read-only view of the delegate. Reads go to the delegate, so its later changes show through.
 * AbstractList's own add, set and remove already throw UnsupportedOperationException, so only the
 * iterators and the LazyStringList mutators need overrides.
 */
public final class UnmodifiableStringList extends AbstractList<String>

    implements LazyStringList, RandomAccess {
    /**
     * This is the only state and is never reassigned. A null delegate is not caught here and fails
     * on the first read.
     */
    private final LazyStringList delegate;

    public UnmodifiableStringList(LazyStringList delegate) {
        this.delegate = delegate;
    }

    /**
     * LazyStringList.get yields the String form of the element even when the delegate stores it as
     * bytes.
     */
    private String getString(int index) {
        return this.delegate.get(index);
    }

    public final int size() {
        return this.delegate.size();
    }

    public final ByteString getByteString(int index) {
        return this.delegate.getByteString(index);
    }

    /**
     * Gives the delegate's stored element unconverted, which may be a String or a ByteString.
     */
    public final Object getRaw(int index) {
        return this.delegate.getRaw(index);
    }

    public final byte[] getByteArray(int index) {
        return this.delegate.getByteArray(index);
    }

    /**
     * This and the other LazyStringList write methods below throw before touching the delegate, so
     * a rejected call leaves it unchanged.
     */
    public final void add(ByteString value) {
        throw new UnsupportedOperationException();
    }

    public final void add(byte[] value) {
        throw new UnsupportedOperationException();
    }

    public final void set(int index, ByteString value) {
        throw new UnsupportedOperationException();
    }

    public final void set(int index, byte[] value) {
        throw new UnsupportedOperationException();
    }

    public final boolean addAllByteString(Collection<? extends ByteString> values) {
        throw new UnsupportedOperationException();
    }

    public final boolean addAllByteArray(Collection<byte[]> values) {
        throw new UnsupportedOperationException();
    }

    public final void mergeFrom(LazyStringList other) {
        throw new UnsupportedOperationException();
    }

    // The list views are wrapped, so they can't write through to the delegate either.
    public final List<?> getUnderlyingElements() {
        return Collections.unmodifiableList(this.delegate.getUnderlyingElements());
    }

    public final List<byte[]> asByteArrayList() {
        return Collections.unmodifiableList(this.delegate.asByteArrayList());
    }

    public final List<ByteString> asByteStringList() {
        return Collections.unmodifiableList(this.delegate.asByteStringList());
    }

    /**
     * Already read-only, so it returns itself instead of wrapping again.
     */
    public final LazyStringList getUnmodifiableView() {
        return this;
    }

    /**
     * Bounds checks on index come from the delegate's listIterator. For a list of size 3, index 3
     * starts at the end, with hasNext false and hasPrevious true.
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
                // Runs when the anonymous iterator is created and captures the index parameter,
                // which is effectively final.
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

            // Positions come from the delegate iterator, so nextIndex and previousIndex match its
            // cursor.
            public final int nextIndex() {
                return this.delegateListIterator.nextIndex();
            }

            public final int previousIndex() {
                return this.delegateListIterator.previousIndex();
            }

            // Remove, set and add all throw, so this iterator cannot write through even though the
            // delegate's iterator could.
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

    /**
     * Inherited AbstractList queries such as contains, indexOf and equals go through the iterators
     * above or this get, so they also see the delegate's current contents.
     */
    public final String get(int index) {
        return getString(index);
    }
}
