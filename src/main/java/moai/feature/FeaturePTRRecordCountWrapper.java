/*
 * Declares the int setting "Player_Tracing_Record_Count" in the FEATURE group with default 20,
 * described as the maximum PlayerTracingReport count; initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeaturePTRRecordCount;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePTRRecordCountWrapper extends IntFeatureWrapper<FeaturePTRRecordCount> {
    public FeaturePTRRecordCountWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "Player_Tracing_Record_Count", 20, featureClazz, 0, "PlayerTracingReport最大数量", Groups.FEATURE);
    }

    @Override
    protected void initializeIndex() {
    }
}
