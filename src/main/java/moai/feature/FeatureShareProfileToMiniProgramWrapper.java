/*
 * Defines the boolean feature keyed "share_profile_mp". It passes true as the value, a
 * description, the FEATURE group and a false closing flag to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShareProfileToMiniProgramWrapper extends BooleanFeatureWrapper {
    public FeatureShareProfileToMiniProgramWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "share_profile_mp", true, signEncodedClass, "分享朋友到微信使用小程序", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null whether newValue is true or false.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureShareProfileToMiniProgram createInstance(boolean newValue) {
        return null;
    }
}
