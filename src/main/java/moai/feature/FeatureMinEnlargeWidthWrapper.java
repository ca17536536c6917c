/*
 * Declares the FeatureMinEnlargeWidth integer setting, keyed "min_enlarge_width" in group CONFIG,
 * with 300 and then 0 passed upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMinEnlargeWidth;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureMinEnlargeWidthWrapper extends IntFeatureWrapper<FeatureMinEnlargeWidth> {
    public FeatureMinEnlargeWidthWrapper(FeatureStorage storage, Class cls) {
        super(storage, "min_enlarge_width", 300, cls, 0, "图片最小放大宽度", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
