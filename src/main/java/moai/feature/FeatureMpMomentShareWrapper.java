/*
 * Defines the boolean feature keyed "story_mp_share_to_moment". It passes false as the value, a
 * description, the FEATURE group and false as the closing argument to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureMpMomentShareWrapper extends BooleanFeatureWrapper {
    public FeatureMpMomentShareWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "story_mp_share_to_moment", false, signEncodedClass, "公众号分享到朋友圈", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null whatever newValue is, so no typed instance exists.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureMpMomentShare createInstance(boolean newValue) {
        return null;
    }
}
