// Stand-in for Guava's cache classes under the minified names the callers use (d.c.b.b = com.google.common.cache; Guava is served, but not under these member names): hands on to Guava's cache.
// e_2 is CacheLoader: load(key) computes a missing value.
package d.c.b.b;

public abstract class e_2<K, V> extends com.google.common.cache.CacheLoader<K, V> {
    @Override
    public abstract V load(K key) throws Exception;
}
