/*
 * Declares the string feature enable_double_page_ratio in the CONFIG group, whose default "1.33"
 * is the screen aspect ratio needed for double-page mode.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureEnableDoublePageRatio;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureEnableDoublePageRatioWrapper extends StringFeatureWrapper<FeatureEnableDoublePageRatio> {
    public FeatureEnableDoublePageRatioWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "enable_double_page_ratio", "1.33", cls, 0, "开启双页所需的屏幕长宽比例", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
