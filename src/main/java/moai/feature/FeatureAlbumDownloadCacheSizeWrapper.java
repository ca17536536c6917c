/*
 * Declares the string feature featureAlbumDownloadCacheSize in CONFIG, whose default is
 * Long.MAX_VALUE written as decimal text, 9223372036854775807, the largest long value.
 */
package moai.feature;

import com.tencent.calvaza.lecture.FeatureAlbumDownloadCacheSize;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureAlbumDownloadCacheSizeWrapper extends StringFeatureWrapper<FeatureAlbumDownloadCacheSize> {
    public FeatureAlbumDownloadCacheSizeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "featureAlbumDownloadCacheSize", String.valueOf(Long.MAX_VALUE), cls, 0, "有声书下载缓存大小", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
