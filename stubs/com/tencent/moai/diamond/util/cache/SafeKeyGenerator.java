// Stand-in for the maker's image loader cache SafeKeyGenerator (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.cache;

import android.util.LruCache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A file-name-safe name for a key: the SHA-256 of its identity, in hex (remembered for 1000 keys). */
public class SafeKeyGenerator {
    private final LruCache<Key, String> cache = new LruCache<>(1000);

    public String getSafeKey(Key key) {
        String safe;
        synchronized (cache) {
            safe = cache.get(key);
        }
        if (safe == null) {
            try {
                MessageDigest d = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(d);
                byte[] bytes = d.digest();
                StringBuilder sb = new StringBuilder(bytes.length * 2);
                for (byte b : bytes) {
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                safe = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            synchronized (cache) {
                cache.put(key, safe);
            }
        }
        return safe;
    }
}
