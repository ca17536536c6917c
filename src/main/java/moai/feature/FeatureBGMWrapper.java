/*
 * Binds the "bgm" string feature to the given storage and type, with an empty default.
 */
package moai.feature;

import com.tencent.calvaza.audio.cache.FeatureBGM;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureBGMWrapper extends StringFeatureWrapper<FeatureBGM> {
    public FeatureBGMWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "bgm", "", cls, 0, "BGM配置", Groups.CONFIG);
    }

    /**
     * Leaves index setup empty.
     */
    @Override
    protected final void initializeIndex() {
    }
}
