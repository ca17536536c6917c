/*
 * Registers a boolean switch under the key reader_review_popup_debug_view. It defaults to false,
 * sits in the FEATURE group, and hands the storage and class unchanged to the base wrapper.
 */
package moai.feature;

import com.tencent.calvaza.feature.review.FeatureReaderReviewPopupDebugView;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureReaderReviewPopupDebugViewWrapper extends BooleanFeatureWrapper
{
    public FeatureReaderReviewPopupDebugViewWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "reader_review_popup_debug_view",
                false,
                class_,
                "阅读器想法浮层展示 debug 信息",
                Groups.FEATURE,
                false);
    }

    /**
     * The defaultValue argument is never read, and no feature object is built here.
     */
    @Override
    protected FeatureReaderReviewPopupDebugView createInstance(boolean defaultValue)
    {
        return null;
    }
}
