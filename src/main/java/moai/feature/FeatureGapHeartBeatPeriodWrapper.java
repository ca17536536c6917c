/*
 * Declares the integer feature gap_heartbeat_period in the FEATURE group; the label gives seconds,
 * so the default 270 is 4.5 minutes.
 */
package moai.feature;

import com.tencent.calvaza.push.feature.FeatureGapHeartBeatPeriod;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureGapHeartBeatPeriodWrapper extends IntFeatureWrapper<FeatureGapHeartBeatPeriod> {
    public FeatureGapHeartBeatPeriodWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "gap_heartbeat_period", 270, cls, 0, "gap心跳间隔(秒)", Groups.FEATURE);
    }

    protected void initializeIndex() {
    }
}
