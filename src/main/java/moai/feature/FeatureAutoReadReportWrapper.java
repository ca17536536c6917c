/*
 * Declares the integer feature auto_read_report in the CONFIG group with default 3600000 and no
 * values mapped to classes.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAutoReadReport;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureAutoReadReportWrapper extends IntFeatureWrapper<FeatureAutoReadReport> {
    public FeatureAutoReadReportWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "auto_read_report", 3600000, cls, 0, "自动阅读上报拦截", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
