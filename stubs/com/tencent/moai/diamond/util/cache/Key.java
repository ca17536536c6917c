// Stand-in for the maker's image loader cache Key (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util.cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Identifies a cached thing: it feeds its identity into a digest. */
public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDiskCacheKey(MessageDigest messageDigest);
}
