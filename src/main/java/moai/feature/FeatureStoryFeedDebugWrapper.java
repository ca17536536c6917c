/*
 * Binds a final BooleanFeatureWrapper subclass to the key "storyfeed_debug", filed under
 * Groups.FEATURE, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureStoryFeedDebug;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureStoryFeedDebugWrapper extends BooleanFeatureWrapper {

    public FeatureStoryFeedDebugWrapper(FeatureStorage storage, Class klass) {
        // The key and group are constants, so changing either alters which stored entry and group
        // this wrapper uses.
        super(storage, "storyfeed_debug", false, klass, "看一看 DEBUG", Groups.FEATURE, false);
    }

    @Override
    protected FeatureStoryFeedDebug createInstance(boolean useFeature) {
        return null;
    }
}
