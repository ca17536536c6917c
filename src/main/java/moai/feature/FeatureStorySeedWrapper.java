/*
 * Binds a final BooleanFeatureWrapper subclass to the key "open story feed", which contains
 * spaces, filed under Groups.FEATURE.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureStorySeed;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureStorySeedWrapper extends BooleanFeatureWrapper {

    public FeatureStorySeedWrapper(FeatureStorage storage, Class klass) {
        // The key is used exactly as written, spaces included, alongside the literal true.
        super(storage, "open story feed", true, klass, "开启故事流", Groups.FEATURE, false);
    }

    @Override
    protected FeatureStorySeed createInstance(boolean useFeature) {
        return null;
    }
}
