/*
 * Declares the boolean setting "open_mp_cache" in CONFIG, off by default and labelled as turning
 * on the mp cache; createInstance returns null for either runtime value.
 */
package moai.feature;

import com.tencent.calvaza.feature.preload.FeatureMpCache;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureMpCacheWrapper extends BooleanFeatureWrapper {
    public FeatureMpCacheWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "open_mp_cache", false, featureClazz, "开启mp cache", Groups.CONFIG, false);
    }

    @Override
    protected FeatureMpCache createInstance(boolean runtimeValue) {
        return null;
    }
}
