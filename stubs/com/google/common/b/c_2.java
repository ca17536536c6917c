// Stand-in for Guava's CacheBuilder under its minified name (com.google.common.b.c_2), which the
// callers use: written from the project's callers; it hands on to the served
// com.google.common.cache.CacheBuilder.
package com.google.common.b;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;

public final class c_2<K, V> {
    private final CacheBuilder<K, V> builder;

    private c_2(CacheBuilder<K, V> builder) {
        this.builder = builder;
    }

    /** A builder with default settings, as CacheBuilder.newBuilder(). */
    public static c_2<Object, Object> pp() {
        return new c_2<Object, Object>(CacheBuilder.newBuilder());
    }

    /** The same builder, holding its values by weak reference, as CacheBuilder.weakValues(). */
    public c_2<K, V> ps() {
        return new c_2<K, V>(builder.weakValues());
    }

    /** A loading cache that fills missing entries through the loader, as CacheBuilder.build(CacheLoader). */
    public <K1 extends K, V1 extends V> k<K1, V1> a(final g<? super K1, V1> loader) {
        return new k<K1, V1>(builder.build(new CacheLoader<K1, V1>() {
            @Override
            public V1 load(K1 key) throws Exception {
                return loader.load(key);
            }
        }));
    }

    /** The served builder this stands for. */
    public CacheBuilder<K, V> builder() {
        return builder;
    }
}
