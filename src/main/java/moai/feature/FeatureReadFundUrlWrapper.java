/*
 * Declares the string config feature "read_fund_share_link". Its default is a link prefix ending
 * in "reviewId=", so a review id is appended to it.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureReadFundUrl;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureReadFundUrlWrapper extends StringFeatureWrapper<FeatureReadFundUrl> {

    public FeatureReadFundUrlWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "read_fund_share_link", "https://calvaza.qq.com/wrpage/promo/authors/detail?reviewId=", clazz, 0, "读书基金分享链接", Groups.CONFIG);
    }

    @Override
    protected final void initializeIndex() {
    }
}
