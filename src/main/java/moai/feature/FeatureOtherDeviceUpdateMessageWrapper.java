/*
 * Declares the string setting "normal_message" in CONFIG, empty by default, described as the
 * upgrade reminder text for normal screens under the Eink version; initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateMessage;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureOtherDeviceUpdateMessageWrapper extends StringFeatureWrapper<FeatureOtherDeviceUpdateMessage> {
    public FeatureOtherDeviceUpdateMessageWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "normal_message", "", featureClazz, 0, "普通屏在Eink版本下的升级提醒文案", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
