/*
 * Defines a string setting keyed tts_loudnorm_target_i_male in the CONFIG group, defaulting to the
 * text -14. Changing one of the male and female defaults leaves the other at -14.
 */
package moai.feature;

import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetIMale;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureTTSLoudNormTargetIMaleWrapper extends StringFeatureWrapper<FeatureTTSLoudNormTargetIMale>
{
    public FeatureTTSLoudNormTargetIMaleWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "tts_loudnorm_target_i_male",
                "-14",
                class_,
                0,
                "TTS响度均衡男声TargetI",
                Groups.CONFIG);
    }

    /**
     * Empty override with no effect.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
