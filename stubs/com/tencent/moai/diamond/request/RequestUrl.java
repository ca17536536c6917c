// Stand-in for the maker's image loader RequestUrl (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.request;

import com.tencent.moai.diamond.util.cache.Key;

import java.security.MessageDigest;

/** The address of an image, and its cache key (subclasses add what tells equal urls apart). */
public class RequestUrl implements Key {
    private final String url;

    public RequestUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public String getUrl() {
        return url;
    }

    public String toStringUrl() {
        return url;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(url.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && url.equals(((RequestUrl) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode() * 31 + getClass().hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
