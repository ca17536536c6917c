/*
 * Declares the boolean setting "tts_seg_info_cgi" in CONFIG, true by default and described as the
 * new TTS sentence-splitting protocol; createInstance returns null.
 */
package moai.feature;

import com.tencent.calvaza.tts.wxtts.FeatureNewSegInfoCgi;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureNewSegInfoCgiWrapper extends BooleanFeatureWrapper {
    public FeatureNewSegInfoCgiWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "tts_seg_info_cgi", true, featureClazz, "tts新分句协议", Groups.CONFIG, false);
    }

    @Override
    protected FeatureNewSegInfoCgi createInstance(boolean runtimeValue) {
        return null;
    }
}
