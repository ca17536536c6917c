/*
 * Declares the FeatureLectureCacheSize setting as a string holding digits, keyed
 * "lectureCacheSize" in group CONFIG. Any numeric use needs parsing elsewhere.
 */
package moai.feature;

import com.tencent.calvaza.lecture.FeatureLectureCacheSize;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureLectureCacheSizeWrapper extends StringFeatureWrapper<FeatureLectureCacheSize> {
    public FeatureLectureCacheSizeWrapper(FeatureStorage storage, Class cls) {
        super(storage, "lectureCacheSize", "524288000", cls, 0, "讲书缓存大小", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
