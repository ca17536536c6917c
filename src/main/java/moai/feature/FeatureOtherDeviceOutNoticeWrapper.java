/*
 * Declares the int setting "normal_notice" in CONFIG with default 0, described as the upgrade
 * reminder type for normal screens under the Eink version; initializeIndex is empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOtherDeviceOutNotice;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureOtherDeviceOutNoticeWrapper extends IntFeatureWrapper<FeatureOtherDeviceOutNotice> {
    public FeatureOtherDeviceOutNoticeWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "normal_notice", 0, featureClazz, 0, "普通屏在Eink版本下的升级提醒类型", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
