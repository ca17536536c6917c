/*
 * Declares the string setting "normal_title" in CONFIG, empty by default, described as the upgrade
 * reminder title for normal screens under the Eink version.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOtherDeviceUpdateTitle;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureOtherDeviceUpdateTitleWrapper extends StringFeatureWrapper<FeatureOtherDeviceUpdateTitle> {
    public FeatureOtherDeviceUpdateTitleWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "normal_title", "", featureClazz, 0, "普通屏在Eink版本下的升级提醒标题", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
