/*
 * Defines an integer setting keyed tts_loudnorm_ignore_crop with a default of 1 in the CONFIG
 * group. It belongs to the loudnorm settings alongside tts_loudnorm_open_new and the target
 * values.
 */
package moai.feature;

import com.tencent.calvaza.ds.FeatureTTSLoudNormIgnoreCrop;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureTTSLoudNormIgnoreCropWrapper extends IntFeatureWrapper<FeatureTTSLoudNormIgnoreCrop>
{
    public FeatureTTSLoudNormIgnoreCropWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "tts_loudnorm_ignore_crop",
                1,
                class_,
                0,
                "TTS响度均衡IgnoreCrop",
                Groups.CONFIG);
    }

    /**
     * No-op body for this setting.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
