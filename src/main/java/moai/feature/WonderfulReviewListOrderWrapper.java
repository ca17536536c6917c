/*
 * Exposes the wonderful_reviewlist_order boolean feature in the feature group and turns its flag
 * into a WonderfulReviewListOrder strategy built from classes nested in
 * WonderfulReviewListPagerView.
 */
package moai.feature;

import com.tencent.calvaza.feature.review.WonderfulReviewListOrder;
import com.tencent.calvaza.review.book.bookdiscussion.view.WonderfulReviewListPagerView;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class WonderfulReviewListOrderWrapper extends BooleanFeatureWrapper {
    public WonderfulReviewListOrderWrapper(FeatureStorage featureStorage, Class method) {
        super(featureStorage, "wonderful_reviewlist_order", true, method, "精彩想法列表的排序", Groups.FEATURE, false);
    }

    @Override
    protected WonderfulReviewListOrder createInstance(boolean enabled) {

        // Declared final and assigned once in each branch, so the compiler guarantees it is set
        // before the return.
        final WonderfulReviewListOrder instance;
        // Enabled picks WonderfulReviewListEquence and disabled picks WonderfulReviewListReverse,
        // so a change to the stored flag swaps which ordering class is built.
        if (enabled) {
            instance = new WonderfulReviewListPagerView.WonderfulReviewListEquence();
        } else {
            instance = new WonderfulReviewListPagerView.WonderfulReviewListReverse();
        }
        return instance;
    }
}
