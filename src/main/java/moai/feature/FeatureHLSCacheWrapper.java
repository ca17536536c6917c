/*
 * Binds the "audio_hls_cache" boolean feature, default true, to the given storage and type in the
 * config group.
 */
package moai.feature;

import com.tencent.calvaza.audio.FeatureHLSCache;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureHLSCacheWrapper extends BooleanFeatureWrapper {
    public FeatureHLSCacheWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "audio_hls_cache", true, cls, "hls缓存", Groups.CONFIG, false);
    }

    /**
     * Yields null for either flag value.
     */
    @Override
    protected final FeatureHLSCache createInstance(boolean enabled) {
        return null;
    }
}
