/*
 * Defines a string setting keyed tts_loudnorm_target_tp in the CONFIG group. Its default is the
 * negative decimal text -0.5, so any reader of it gets a string, not a float.
 */
package moai.feature;

import com.tencent.calvaza.ds.FeatureTTSLoudNormTargetTp;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureTTSLoudNormTargetTpWrapper extends StringFeatureWrapper<FeatureTTSLoudNormTargetTp>
{
    public FeatureTTSLoudNormTargetTpWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "tts_loudnorm_target_tp",
                "-0.5",
                class_,
                0,
                "TTS响度均衡TargetTp",
                Groups.CONFIG);
    }

    /**
     * Nothing runs here.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
