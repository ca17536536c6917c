/*
 * Registers the string setting "mobileExcludeList" in the CONFIG group with an empty default,
 * described as the phone manufacturer model exclusion list; initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMobileExcludeList;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureMobileExcludeListWrapper extends StringFeatureWrapper<FeatureMobileExcludeList> {
    public FeatureMobileExcludeListWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "mobileExcludeList", "", featureClazz, 0, "手机制造商型号除外列表", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
