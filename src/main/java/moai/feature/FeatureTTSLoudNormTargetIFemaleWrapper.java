/*
 * Defines a string setting keyed tts_loudnorm_target_i_female in the CONFIG group. Its default
 * "-14" is numeric text, the same value its male counterpart uses.
 */
package moai.feature;

import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetIFemale;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureTTSLoudNormTargetIFemaleWrapper extends StringFeatureWrapper<FeatureTTSLoudNormTargetIFemale>
{
    public FeatureTTSLoudNormTargetIFemaleWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "tts_loudnorm_target_i_female",
                "-14",
                class_,
                0,
                "TTS响度均衡女声TargetI",
                Groups.CONFIG);
    }

    /**
     * Does nothing when called.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
