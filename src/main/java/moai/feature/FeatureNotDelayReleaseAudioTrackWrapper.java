/*
 * Declares the boolean setting "not_delay_release_audio" in CONFIG, false by default and described
 * as releasing the audioTrack without delay; createInstance returns null regardless of the runtime
 * value.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureNotDelayReleaseAudioTrack;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureNotDelayReleaseAudioTrackWrapper extends BooleanFeatureWrapper {
    public FeatureNotDelayReleaseAudioTrackWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "not_delay_release_audio", false, featureClazz, "不延时释放 audioTrack", Groups.CONFIG, false);
    }

    @Override
    protected FeatureNotDelayReleaseAudioTrack createInstance(boolean runtimeValue) {
        return null;
    }
}
