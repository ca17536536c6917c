/*
 * Declares the int setting "normal_interval" in CONFIG, described as the upgrade reminder interval
 * for normal screens under the Eink version.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeNoticeInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureOtherDeviceUpgradeNoticeIntervalWrapper extends IntFeatureWrapper<FeatureOtherDeviceUpgradeNoticeInterval> {
    public FeatureOtherDeviceUpgradeNoticeIntervalWrapper(FeatureStorage storage, Class featureClazz) {
        // The default 6 * 60 * 60 evaluates to 21600.
        super(storage, "normal_interval", 6 * 60 * 60, featureClazz, 0, "普通屏在Eink版本下的升级提醒间隔", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
