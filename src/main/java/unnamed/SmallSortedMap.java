/*
 * Sorted map for Comparable keys. It keeps the smallest keys, up to maxArraySize of them, in a
 * sorted ArrayList searched by binary search, and every larger key in a TreeMap overflow. put
 * shifts the array's largest entry into overflow when the array is full, and removing an array
 * entry pulls the smallest overflow entry back, so array keys always stay below overflow keys.
 * Both stores start as empty placeholder collections and are replaced with real ones on first
 * write. After makeImmutable, put, remove, clear, setValue on array entries and iterator removal
 * all throw UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Sorted map that keeps its first entries in a sorted array and the rest in an overflow map.
 */
public class SmallSortedMap<K extends Comparable<K>, V>
   extends AbstractMap<K, V>
{
   /**
    * Capacity of the array part; once it is full, further keys go to overflow.
    */
   private final int maxArraySize;
   private List<SmallSortedMap<K, V>.Entry> arrayEntries;
   private Map<K, V> overflow;
   private volatile SmallSortedMap<K, V>.EntrySet entrySetCache;
   /**
    * Set once by makeImmutable and never cleared.
    */
   private boolean frozen;
   /**
    * Map for field descriptors. Before freezing, list values of keys whose isRepeated() is true are
    * wrapped as unmodifiable lists.
    */
   public static <FieldDescriptorType extends FieldDescriptorLite<FieldDescriptorType>> SmallSortedMap<FieldDescriptorType, Object> newMap(int maxArraySize) {
      return new SmallSortedMap<FieldDescriptorType, Object>(maxArraySize){
         @Override
         public final void makeImmutable(){
            if (isFrozen()) {
               return;
            }
            // Array entries are rewritten through setValue before super.makeImmutable sets the
            // frozen flag, because setValue throws once the map is frozen.
            for (int i = 0; i < arraySize(); i++) {
                Map.Entry<FieldDescriptorType, Object> entry =
                        getArrayEntry(i);
                // The value of a repeated key must be a List, or the cast throws
                // ClassCastException.
                if (entry.getKey().isRepeated()) {
                    entry.setValue(Collections.unmodifiableList((List) entry.getValue()));
                }
            }
            // Overflow entries are changed while the overflow is still a plain TreeMap;
            // super.makeImmutable wraps it afterwards.
            for (Map.Entry<FieldDescriptorType, Object> entry : overflowEntries()) {
                if (entry.getKey().isRepeated()) {
                    entry.setValue(Collections.unmodifiableList((List) entry.getValue()));
                }
            }
            super.makeImmutable();
         }
      };
   }

   private static <K extends Comparable<K>, V> SmallSortedMap<K, V> createSmallMap(int maxArraySize) {
      return new SmallSortedMap<K, V>(maxArraySize);
   }

   private SmallSortedMap(int i) {
      this.maxArraySize = i;
      this.arrayEntries = Collections.emptyList();
      this.overflow = Collections.emptyMap();
   }

   public void makeImmutable() {
      if(!this.frozen) {
         // Only the overflow is wrapped. Array entries stay in a modifiable list and are guarded
         // only by the frozen flag through checkMutable.
         this.overflow = this.overflow.isEmpty() ?
                 Collections.emptyMap() : Collections.unmodifiableMap(this.overflow);
         this.frozen = true;
      }

   }

   public final boolean isFrozen() {
      return this.frozen;
   }

   public final int arraySize() {
      return this.arrayEntries.size();
   }

   public final Map.Entry<K, V> getArrayEntry(int index) {
      return this.arrayEntries.get(index);
   }

   private int overflowSize() {
      return this.overflow.size();
   }

   public final Iterable<Map.Entry<K, V>> overflowEntries() {
      // An empty overflow yields the shared empty iterable; otherwise this is a live view of the
      // overflow's entries.
      return this.overflow.isEmpty() ? (Iterable)EmptyValues.getEmptyIterable() :
              this.overflow.entrySet();
   }

   @Override
   public int size() {
      return this.arrayEntries.size() + this.overflow.size();
   }

   @Override
   public boolean containsKey(Object keyObject) {
      return this.indexOf((K)keyObject) >= 0 ||
              this.overflow.containsKey(keyObject);
   }

   @Override
   public V get(Object keyObject) {
      Comparable key = (Comparable)keyObject;
      int index = this.indexOf((K)key);
      return index >= 0 ? ((Entry)this.arrayEntries.get(index)).getValue() :
              this.overflow.get(key);
   }

   @Override
   public final V put(K key, V n) {
      this.checkMutable();
      int index = this.indexOf(key);
      if(index >= 0) {
         return ((Entry)this.arrayEntries.get(index)).setValue(n);
      } else {
         this.ensureArrayList();
         // Decodes indexOf's negative result, so -3 means the key belongs at index 2.
         int position = -(index + 1);
         // The insertion point can reach maxArraySize only when the array is full and the key is
         // above every array key, so it goes to overflow.
         if(position >= this.maxArraySize) {
            return this.overflowMap().put(key, n);
         } else {
            // With maxArraySize 2 and keys 1 and 5, putting 3 moves 5 into overflow and gives the
            // array 1 and 3.
            if(this.arrayEntries.size() == this.maxArraySize) {
               Entry lastEntry = (Entry)this.arrayEntries.remove(this.maxArraySize - 1);
               this.overflowMap().put(lastEntry.getKey(), lastEntry.getValue());
            }

            this.arrayEntries.add(position, new Entry(key, n));
            return null;
         }
      }
   }

   @Override
   public void clear() {
      this.checkMutable();
      // Each store is cleared only when it is non-empty, and an emptied ArrayList or TreeMap is
      // kept for reuse.
      if(!this.arrayEntries.isEmpty()) {
         this.arrayEntries.clear();
      }

      if(!this.overflow.isEmpty()) {
         this.overflow.clear();
      }

   }

   @Override
   public V remove(Object keyObject) {
      this.checkMutable();
      Comparable key = (Comparable)keyObject;
      int position = this.indexOf((K)key);
      // A key missing from the array can still be in overflow, whose keys are all larger.
      return position >= 0 ? this.removeArrayEntry(position) :
              (this.overflow.isEmpty() ? null : this.overflow.remove(key));
   }

   private V removeArrayEntry(int i) {
      this.checkMutable();
      Object value = ((Entry)this.arrayEntries.remove(i)).getValue();
      if(!this.overflow.isEmpty()) {
         // Move the smallest overflow entry into the array.
         Iterator iterator = this.overflowMap().entrySet().iterator();
         // Appending at the end keeps the array sorted because every overflow key is above every
         // array key, and the array regains its former size.
         this.arrayEntries.add(new Entry((Map.Entry)iterator.next()));
         iterator.remove();
      }

      return (V)value;
   }

   // Returns the array index of the key, or -(insertion point + 1) if it is absent.
   private int indexOf(K key) {
      int lastIndex = this.arrayEntries.size() - 1;
      if(lastIndex >= 0) {
         // Checking the last key first makes inserts in ascending key order skip the binary
         // search. For example, with three entries a larger key returns -4, meaning insert at
         // index 3.
         int d = key.compareTo((K)this.arrayEntries.get(lastIndex).getKey());
         if(d > 0) {
            return -(lastIndex + 2);
         } else if(d == 0) {
            return lastIndex;
         }
      }

      int first = 0;
      int last = lastIndex;

      // When the loop ends, first is the insertion point. With keys 2, 4, 8 and key 5: middle 1
      // gives first 2, middle 2 gives last 1, and the result is -3.
      while (first <= last) {
         int middle = (first + last) / 2;
         int compared = key.compareTo((K) this.arrayEntries.get(middle).getKey());
         if (compared < 0) {
            last = middle - 1;
            continue;
         } else if (compared > 0) {
            first = middle + 1;
            continue;
         } else {
            return middle;
         }
      }

      return -(first + 1);
   }

   @Override
   public Set<Map.Entry<K, V>> entrySet() {
      // Built on first use and then reused; it is a live view, so later map changes show through
      // it.
      if(this.entrySetCache == null) {
         this.entrySetCache = new EntrySet();
      }

      return this.entrySetCache;
   }

   private void checkMutable() {
      if(this.frozen) {
         throw new UnsupportedOperationException();
      }
   }

   private SortedMap<K, V> overflowMap() {
      this.checkMutable();
      // The SortedMap cast holds because a non-empty overflow is a TreeMap while the map is
      // unfrozen, and checkMutable has already rejected the frozen case.
      if((this.overflow.isEmpty()) && !(this.overflow instanceof TreeMap)) {
         this.overflow = new TreeMap();
      }

      return (SortedMap)this.overflow;
   }

   private void ensureArrayList() {
      this.checkMutable();
      if((this.arrayEntries.isEmpty()) && !(this.arrayEntries instanceof ArrayList)) {
         // Capacity maxArraySize is enough, since put never lets the array grow beyond it.
         this.arrayEntries = new ArrayList(this.maxArraySize);
      }

   }

   /**
    * Array slot with a fixed key and a changeable value; setValue checks the owning map, so frozen
    * array entries cannot change.
    */
   private final class Entry implements Comparable, Map.Entry<K, V> {
      private final K key;
      private V value;
      private SmallSortedMap<K, V> owner = SmallSortedMap.this;
      @Override
      public final int compareTo(Object o) {
         return this.compareEntries((Entry)o);
      }

      Entry(Map.Entry<K, V> entry) {
         this(entry.getKey(), entry.getValue());
      }

      Entry(K key, V value) {
         this.key = key;
         this.value = value;
      }

      @Override
      public final K getKey() {
         return this.key;
      }

      @Override
      public final V getValue() {
         return this.value;
      }

      private int compareEntries(SmallSortedMap<K, V>.Entry entry) {
         return this.getKey().compareTo(entry.getKey());
      }

      @Override
      public final V setValue(V v) {
         this.owner.checkMutable();
         Object oldValue = this.value;
         this.value = v;
         return (V)oldValue;
      }

      @Override
      public final boolean equals(Object o) {
         if(o == this) {
            return true;
         } else if(!(o instanceof Map.Entry)) {
            return false;
         } else {
            Map.Entry entry = (Map.Entry)o;
            // Follows the Map.Entry contract, so this entry equals any Map.Entry with an equal key
            // and value, null-safe on both.
            return equals(this.key, entry.getKey()) && equals(this.value, entry.getValue());
         }
      }

      @Override
      public final int hashCode() {
         return (this.key == null ? 0 : this.key.hashCode()) ^
                 (this.value == null ? 0 : this.value.hashCode());
      }

      @Override
      public final String toString() {
         return key + "=" + value;
      }

      private static boolean equals(Object o1, Object o2) {
         return o1 == null ? o2 == null : o1.equals(o2);
      }
   }

   /**
    * Goes through array entries by index, then through overflow entries with one iterator created
    * on first need; pos starts at -1 and is advanced before each read.
    */
   private final class EntryIterator implements Iterator<Map.Entry<K, V>> {
      private int pos;
      private boolean nextCalled;
      private SmallSortedMap<K, V> owner;
      private Iterator<Map.Entry<K, V>> overflowIterator;

      private EntryIterator() {
         this.owner = SmallSortedMap.this;
         this.pos = -1;
      }

      @Override
      public final Map.Entry<K, V> next() {
         return this.nextEntry();
      }

      @Override
      public final boolean hasNext() {
         return (this.pos + 1 < this.owner.arrayEntries.size()) ||
                 (this.getOverflowIterator().hasNext());
      }

      private Map.Entry<K, V> nextEntry() {
         this.nextCalled = true;
         return (Map.Entry<K, V>) ((++this.pos < this.owner.arrayEntries.size()) ?
                 this.owner.arrayEntries.get(this.pos) :
                 this.getOverflowIterator().next());
      }

      @Override
      public final void remove() {
         if(!this.nextCalled) {
            throw new IllegalStateException("remove() was called before next()");
         } else {
            this.nextCalled = false;
            this.owner.checkMutable();
            // Once the array is used up, pos keeps rising past its size, which marks the last
            // returned entry as one from overflow.
            if(this.pos < this.owner.arrayEntries.size()) {
               // pos is decremented because the following entry shifts into the freed slot. Any
               // overflow entry pulled back is appended at the array's end, where iteration still
               // reaches it.
               this.owner.removeArrayEntry(this.pos--);
            } else {
               this.getOverflowIterator().remove();
            }

         }
      }

      private Iterator<Map.Entry<K, V>> getOverflowIterator() {
         if(this.overflowIterator == null) {
            this.overflowIterator = this.owner.overflow.entrySet().iterator();
         }

         return this.overflowIterator;
      }

   }

   /**
    * Live view of the map whose add and remove go through the owner's put and remove.
    */
   private final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
      private SmallSortedMap<K, V> owner;
      private EntrySet() {
         super();
         owner = SmallSortedMap.this;
      }

      @Override
      public final boolean add(Map.Entry<K, V> entry) {
          return this.addEntry(entry);
      }
      @Override
      public final Iterator<Map.Entry<K, V>> iterator() {
         return new EntryIterator();
      }
      @Override
      public final int size() {
          return owner.size();
      }
      @Override
      public final boolean contains(Object o) {
         Map.Entry entry = (Map.Entry)o;
         Object existing = this.owner.get(entry.getKey());
         Object value = entry.getValue();
         // Values match when they are identical or equal; an argument that is not a Map.Entry
         // makes the cast throw ClassCastException.
         return existing == value || existing != null && existing.equals(value);
      }

      private boolean addEntry(Map.Entry<K, V> e) {
         // Returns false when the same mapping already exists, so re-adding an identical entry
         // reports no change.
         if(!this.contains(e)) {
            this.owner.put(e.getKey(), e.getValue());
            return true;
         } else {
            return false;
         }
      }
      @Override
      public final boolean remove(Object o) {
         Map.Entry entry = (Map.Entry)o;
         if(this.contains(entry)) {
            this.owner.remove(entry.getKey());
            return true;
         } else {
            return false;
         }
      }
      @Override
      public final void clear() {
         this.owner.clear();
      }
   }

   /**
    * Holds shared empty iterator and iterable objects, so overflowEntries can return an empty
    * iterable without allocating one.
    */
   static final class EmptyValues {
      static final Iterator<Object> EMPTY_ITERATOR = new EmptyIterator();
      private static final Iterable<Object> EMPTY_ITERABLE = new EmptyIterable();

      static <T> Iterable<T> getEmptyIterable() {
         return (Iterable<T>) EMPTY_ITERABLE;
      }
   }

   /**
    * Key type of newMap(); isRepeated() says whether the field's value is a list.
    */
   public interface FieldDescriptorLite<T> extends Comparable<T> {
      boolean isRepeated();
   }
}
