/*
 * Defines a string setting keyed tts_loudnorm_target_lra in the CONFIG group. Its default is the
 * decimal text 7.0, kept as a string rather than a number.
 */
package moai.feature;

import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetLra;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureTTSLoudNormTargetLraWrapper extends StringFeatureWrapper<FeatureTTSLoudNormTargetLra>
{
    public FeatureTTSLoudNormTargetLraWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "tts_loudnorm_target_lra",
                "7.0",
                class_,
                0,
                "TTS响度均衡TargetLra",
                Groups.CONFIG);
    }

    /**
     * No-op body.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
