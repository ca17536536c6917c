/*
 * Declares the boolean setting "Player_Tracing_Can_Report" in the FEATURE group, false by default,
 * described as whether PlayerTracingReport is on; createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeaturePTRCanReport;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeaturePTRCanReportWrapper extends BooleanFeatureWrapper {
    public FeaturePTRCanReportWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "Player_Tracing_Can_Report", false, featureClazz, "是否开启PlayerTracingReport", Groups.FEATURE, false);
    }

    @Override
    protected FeaturePTRCanReport createInstance(boolean runtimeValue) {
        return null;
    }
}
