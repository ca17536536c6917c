/*
 * Binds a final BooleanFeatureWrapper subclass to the key "shelf_open_animation", filed under
 * Groups.FEATURE, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShelfCoverAnimation;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShelfCoverAnimationWrapper extends BooleanFeatureWrapper {

    public FeatureShelfCoverAnimationWrapper(FeatureStorage storage, Class klass) {
        // The caller supplies storage and klass; every other argument, including the literal false
        // after the key, is constant here.
        super(storage, "shelf_open_animation", false, klass, "书架翻书动画", Groups.FEATURE, false);
    }

    @Override
    protected FeatureShelfCoverAnimation createInstance(boolean useFeature) {
        return null;
    }
}
