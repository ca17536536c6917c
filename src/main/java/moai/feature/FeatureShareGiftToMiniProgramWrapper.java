/*
 * Declares the boolean feature "share_gift_to_mini_program" in the feature group with default
 * false, handing the storage, feature class and label to BooleanFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.gift.FeatureShareGiftToMiniProgram;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureShareGiftToMiniProgramWrapper extends BooleanFeatureWrapper {

    public FeatureShareGiftToMiniProgramWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "share_gift_to_mini_program", false, clazz, "付费赠书分享到小程序", Groups.FEATURE, false);
    }

    @Override
    protected final FeatureShareGiftToMiniProgram createInstance(boolean enable) {
        return null;
    }
}
