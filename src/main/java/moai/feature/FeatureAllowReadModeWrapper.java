/*
 * Declares the boolean feature allow_mp_use in the CONFIG group, off by default, with a label
 * about allowing official-account features.
 */
package moai.feature;

import com.tencent.calvaza.mp.FeatureAllowReadMode;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAllowReadModeWrapper extends BooleanFeatureWrapper {
    public FeatureAllowReadModeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "allow_mp_use", false, cls, "允许公众号功能使用", Groups.CONFIG, false);
    }

    protected FeatureAllowReadMode createInstance(boolean value) {
        return null;
    }
}
