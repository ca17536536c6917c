/*
 * Declares the boolean config feature "fmAutoPlay" with default true, handing the storage, feature
 * class and label to BooleanFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.fm.FeatureFMAutoPlay;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureFMAutoPlayWrapper extends BooleanFeatureWrapper {

    public FeatureFMAutoPlayWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "fmAutoPlay", true, clazz, "FM自动播放", Groups.CONFIG, false);
    }

    @Override
    protected final FeatureFMAutoPlay createInstance(boolean enable) {
        return null;
    }
}
