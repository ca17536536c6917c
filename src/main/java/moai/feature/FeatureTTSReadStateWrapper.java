/*
 * Binds a final BooleanFeatureWrapper subclass to the key "tts_read_state", filed under
 * Groups.FEATURE, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureTTSReadState;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureTTSReadStateWrapper extends BooleanFeatureWrapper {

    public FeatureTTSReadStateWrapper(FeatureStorage storage, Class klass) {
        // Passes storage and klass through unchanged alongside the constant key, literal false,
        // label, group and trailing false.
        super(storage, "tts_read_state", false, klass, "TTS阅读网络情况和阅读时长上报", Groups.FEATURE, false);
    }

    @Override
    protected FeatureTTSReadState createInstance(boolean useFeature) {
        return null;
    }
}
