/*
 * Declares the string setting "normal_update_url" in CONFIG, empty by default, described as the
 * upgrade URL for normal screens under the Eink version; initializeIndex is empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateUrl;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureOtherDeviceUpdateUrlWrapper extends StringFeatureWrapper<FeatureOtherDeviceUpdateUrl> {
    public FeatureOtherDeviceUpdateUrlWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "normal_update_url", "", featureClazz, 0, "普通屏在Eink版本下的升级URL", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
