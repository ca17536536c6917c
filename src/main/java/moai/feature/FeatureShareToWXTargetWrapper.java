/*
 * Binds a final BooleanFeatureWrapper subclass to the key "winwin_can_send_timeline", with
 * constant arguments fixed in its constructor and an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShareToWXTarget;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShareToWXTargetWrapper extends BooleanFeatureWrapper {

    public FeatureShareToWXTargetWrapper(FeatureStorage storage, Class klass) {
        // Only storage and klass come from the caller; the key, the literal true, the label,
        // Groups.CONFIG and false are constant.
        super(storage, "winwin_can_send_timeline", true, klass, "分享到微信目标控制", Groups.CONFIG, false);
    }

    @Override
    protected FeatureShareToWXTarget createInstance(boolean useFeature) {
        return null;
    }
}
