// Stand-in for Guava's cache classes under the minified names the callers use (d.c.b.b = com.google.common.cache; Guava is served, but not under these member names): hands on to Guava's cache.
// c_2 is Cache: c(key) = getIfPresent, put, b(key) = invalidate, a() = asMap, size.
package d.c.b.b;

import java.util.concurrent.ConcurrentMap;

public interface c_2<K, V> {
    /** getIfPresent: the cached value, or null. */
    V c(Object key);

    void put(K key, V value);

    /** invalidate: drops the key. */
    void b(Object key);

    /** asMap: a live view of the entries. */
    ConcurrentMap<K, V> a();

    long size();
}
