/*
 * Declares the int setting "pull_log" in the FEATURE group with default 0, described as pulling
 * logs through a feature; initializeIndex is empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeaturePullLog;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePullLogWrapper extends IntFeatureWrapper<FeaturePullLog> {
    public FeaturePullLogWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "pull_log", 0, featureClazz, 0, "feature捞日志", Groups.FEATURE);
    }

    @Override
    protected void initializeIndex() {
    }
}
