/*
 * Defines the boolean feature keyed "share_book_review_mp". It passes false as the value, a
 * description, the FEATURE group and false as the closing argument to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShareBookReviewToMiniProgramWrapper extends BooleanFeatureWrapper {
    public FeatureShareBookReviewToMiniProgramWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "share_book_review_mp", false, signEncodedClass, "分享书评到微信使用小程序", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Gives null for either value of newValue.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureShareBookReviewToMiniProgram createInstance(boolean newValue) {
        return null;
    }
}
