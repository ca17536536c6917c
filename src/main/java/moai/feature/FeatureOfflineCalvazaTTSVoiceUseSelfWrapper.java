/*
 * Declares the boolean setting "calvaza_tts_voice_use_self" in the DEBUG group, true by default,
 * described as whether offline sentence splitting for the Pro voice uses online synthesis;
 * createInstance returns null.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureOfflineCalvazaTTSVoiceUseSelf;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureOfflineCalvazaTTSVoiceUseSelfWrapper extends BooleanFeatureWrapper {
    public FeatureOfflineCalvazaTTSVoiceUseSelfWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "calvaza_tts_voice_use_self", true, featureClazz, "Pro声音离线分句是否用在线合成", Groups.DEBUG, false);
    }

    @Override
    protected FeatureOfflineCalvazaTTSVoiceUseSelf createInstance(boolean runtimeValue) {
        return null;
    }
}
