/*
 * Defines a boolean switch keyed tts_loudnorm_open_new, true by default in the CONFIG group. It
 * sits beside the string-typed loudnorm target settings, which hold their numbers as text.
 */
package moai.feature;

import com.tencent.calvaza.ds.FeatureTTSLoudNormOpen;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureTTSLoudNormOpenWrapper extends BooleanFeatureWrapper
{
    public FeatureTTSLoudNormOpenWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "tts_loudnorm_open_new",
                true,
                class_,
                "开启TTS响度均衡",
                Groups.CONFIG,
                false);
    }

    /**
     * Returns null and never reads defaultValue.
     */
    @Override
    protected FeatureTTSLoudNormOpen createInstance(boolean defaultValue)
    {
        return null;
    }
}
