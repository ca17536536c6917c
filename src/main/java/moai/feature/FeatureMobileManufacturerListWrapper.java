/*
 * Registers the string setting "mobileManufacturerList" in the CONFIG group with an empty default,
 * described as the phone manufacturer list; initializeIndex is left empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMobileManufacturerList;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureMobileManufacturerListWrapper extends StringFeatureWrapper<FeatureMobileManufacturerList> {
    public FeatureMobileManufacturerListWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "mobileManufacturerList", "", featureClazz, 0, "手机制造商列表", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
