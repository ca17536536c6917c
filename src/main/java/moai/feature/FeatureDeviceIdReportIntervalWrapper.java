/*
 * Declares the integer feature deviceId_report_interval in the CONFIG group with default 21600000
 * and no values mapped to classes.
 */
package moai.feature;

import com.tencent.calvaza.feature.app.FeatureDeviceIdReportInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureDeviceIdReportIntervalWrapper extends IntFeatureWrapper<FeatureDeviceIdReportInterval> {
    public FeatureDeviceIdReportIntervalWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "deviceId_report_interval", 21600000, cls, 0, "deviceId上报间隔", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
