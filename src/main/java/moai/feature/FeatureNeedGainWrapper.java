/*
 * Declares the boolean setting "audio_gain_value" in CONFIG, false by default and described as
 * handling audio gain; createInstance yields null whatever the runtime value.
 */
package moai.feature;

import com.tencent.calvaza.audio.FeatureNeedGain;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureNeedGainWrapper extends BooleanFeatureWrapper {
    public FeatureNeedGainWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "audio_gain_value", false, featureClazz, "处理音频增益", Groups.CONFIG, false);
    }

    @Override
    protected FeatureNeedGain createInstance(boolean runtimeValue) {
        return null;
    }
}
