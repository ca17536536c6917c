/*
 * Declares the string feature enable_double_page_screen_size in CONFIG, defaulting to "7.8", the
 * screen diagonal in inches per its label for double pages.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureEnableDoublePageScreenSize;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureEnableDoublePageScreenSizeWrapper extends StringFeatureWrapper<FeatureEnableDoublePageScreenSize> {
    public FeatureEnableDoublePageScreenSizeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "enable_double_page_screen_size", "7.8", cls, 0, "开启双页所需的屏幕对角线尺寸(inch)", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
