// Stand-in for Guava's cache classes under the minified names the callers use (d.c.b.b = com.google.common.cache; Guava is served, but not under these member names): hands on to Guava's cache.
// g_2 is LoadingCache: a(key) = getUnchecked (loads through the builder's e_2 when absent).
package d.c.b.b;

public interface g_2<K, V> extends c_2<K, V> {
    V a(K key);
}
