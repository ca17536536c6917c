/*
 * Declares the int setting "normal_updateType" in CONFIG with default 0, described as how the
 * upgrade URL is opened for normal screens under the Eink version.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOtherDeviceUpgradeUrlType;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureOtherDeviceUpgradeUrlTypeWrapper extends IntFeatureWrapper<FeatureOtherDeviceUpgradeUrlType> {
    public FeatureOtherDeviceUpgradeUrlTypeWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "normal_updateType", 0, featureClazz, 0, "普通屏在Eink版本下的升级URL打开方式", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
