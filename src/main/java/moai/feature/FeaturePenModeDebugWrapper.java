/*
 * Declares the boolean setting "pen_mode_debug" in CONFIG, false by default and described as the
 * doodle mode debug switch; createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeaturePenModeDebug;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeaturePenModeDebugWrapper extends BooleanFeatureWrapper {
    public FeaturePenModeDebugWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "pen_mode_debug", false, featureClazz, "涂鸦模式debug模式", Groups.CONFIG, false);
    }

    @Override
    protected FeaturePenModeDebug createInstance(boolean runtimeValue) {
        return null;
    }
}
