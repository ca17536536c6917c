// Stand-in for Guava's cache classes under the minified names the callers use (d.c.b.b = com.google.common.cache; Guava is served, but not under these member names): hands on to Guava's cache.
// d_2 is CacheBuilder: g() = newBuilder, a(long) = maximumSize, b(long, TimeUnit) = expireAfterWrite,
// b() = weakValues, e() = softValues, a() = build, a(e_2) = build(loader).
package d.c.b.b;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public final class d_2<K, V> {
    private final CacheBuilder<Object, Object> builder;

    private d_2(CacheBuilder<Object, Object> builder) {
        this.builder = builder;
    }

    public static d_2<Object, Object> g() {
        return new d_2<>(CacheBuilder.newBuilder());
    }

    public d_2<K, V> a(long maximumSize) {
        builder.maximumSize(maximumSize);
        return this;
    }

    public d_2<K, V> b(long duration, TimeUnit unit) {
        builder.expireAfterWrite(duration, unit);
        return this;
    }

    public d_2<K, V> b() {
        builder.weakValues();
        return this;
    }

    public d_2<K, V> e() {
        builder.softValues();
        return this;
    }

    public <K1 extends K, V1 extends V> c_2<K1, V1> a() {
        return new CacheImpl<>(builder.<K1, V1>build());
    }

    public <K1 extends K, V1 extends V> g_2<K1, V1> a(e_2<? super K1, V1> loader) {
        return new LoadingCacheImpl<>(builder.<K1, V1>build(loader));
    }

    private static class CacheImpl<K, V> implements c_2<K, V> {
        final Cache<K, V> cache;

        CacheImpl(Cache<K, V> cache) {
            this.cache = cache;
        }

        @Override
        public V c(Object key) {
            return cache.getIfPresent(key);
        }

        @Override
        public void put(K key, V value) {
            cache.put(key, value);
        }

        @Override
        public void b(Object key) {
            cache.invalidate(key);
        }

        @Override
        public ConcurrentMap<K, V> a() {
            return cache.asMap();
        }

        @Override
        public long size() {
            return cache.size();
        }
    }

    private static final class LoadingCacheImpl<K, V> extends CacheImpl<K, V> implements g_2<K, V> {
        LoadingCacheImpl(LoadingCache<K, V> cache) {
            super(cache);
        }

        @Override
        public V a(K key) {
            return ((LoadingCache<K, V>) cache).getUnchecked(key);
        }
    }
}
