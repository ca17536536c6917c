/*
 * Declares the boolean setting "new_oss_report" in CONFIG, on by default and described as the new
 * osslog report; createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.feature.osslog.FeatureNewReport;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureNewReportWrapper extends BooleanFeatureWrapper {
    public FeatureNewReportWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "new_oss_report", true, featureClazz, "新的osslog上报", Groups.CONFIG, false);
    }

    @Override
    protected FeatureNewReport createInstance(boolean runtimeValue) {
        return null;
    }
}
