/*
 * Binds a final BooleanFeatureWrapper subclass to the key "xg_push", filed under Groups.FEATURE,
 * with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.push.feature.FeatureXGPush;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureXGPushWrapper extends BooleanFeatureWrapper {
    public FeatureXGPushWrapper(FeatureStorage storage, Class klass) {
        // Passes the literal true after the key; storage and klass are forwarded unchanged.
        super(storage, "xg_push", true, klass, "开启XG的Push", Groups.FEATURE, false);
    }

    @Override
    protected FeatureXGPush createInstance(boolean useFeature) {
        return null;
    }
}
