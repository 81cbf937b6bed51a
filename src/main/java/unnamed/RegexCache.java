/*
 * Caches compiled Pattern objects by their regex text in a size-bounded, access-ordered map, so
 * once more than the given number are held the least recently used one is dropped. getPattern
 * compiles and stores a pattern on a miss.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A simple LRU cache of compiled regular expressions.
 */
public final class RegexCache {

    private LruMap<String, Pattern> cache;

    public RegexCache(int size) {
        cache = new LruMap<String, Pattern>(size);
    }

    private boolean hasPattern(String key) {
        return cache.containsKey(key);
    }

    public final Pattern getPattern(String key) {
        Pattern existing = cache.get(key);
        if (existing == null) {
            existing = Pattern.compile(key);
            cache.put(key, existing);
        }

        return existing;
    }

    final class LruMap<K, V> {

        int size;
        private LinkedHashMap<K, V> linked;

        public LruMap(int limit) {
            this.size = limit;
            // Initial capacity limit*4/3+1 keeps the map under the 0.75 load factor when full,
            // e.g. limit 100 gives 134; true orders entries by access.
            linked = new LinkedHashMap<K, V>((limit << 2) / 3 + 1, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > LruMap.this.size;
                }
            };
        }

        /**
         * Locking matters even for get, because an access-ordered LinkedHashMap reorders its
         * entries on every read.
         */
        public final synchronized void put(K k, V v) {
            linked.put(k, v);
        }

        public final synchronized boolean containsKey(K k) {
            return linked.containsKey(k);
        }

        public final synchronized V get(K k) {
            return linked.get(k);
        }
    }
}
