/*
 * Declares the string feature einkManufacturerList in the CONFIG group, labelled as the e-ink
 * manufacturer list, defaulting to an empty string.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureEinkManufacturerList;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureEinkManufacturerListWrapper extends StringFeatureWrapper<FeatureEinkManufacturerList> {
    public FeatureEinkManufacturerListWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "einkManufacturerList", "", cls, 0, "墨水屏制造商列表", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
