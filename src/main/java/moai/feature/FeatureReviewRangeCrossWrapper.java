/*
 * Defines an integer setting keyed review_range_cross_ratio with a default of 80 in the CONFIG
 * group. It is typed by FeatureReviewRangeCross from the reader touch container package.
 */
package moai.feature;

import com.tencent.calvaza.reader.container.touch.FeatureReviewRangeCross;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureReviewRangeCrossWrapper extends IntFeatureWrapper<FeatureReviewRangeCross>
{
    public FeatureReviewRangeCrossWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "review_range_cross_ratio",
                80,
                class_,
                0,
                "虚线重叠多少需要一起响应",
                Groups.CONFIG);
    }

    /**
     * The body is empty, so no index setup occurs.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
