package moai.feature;

import com.tencent.calvaza.feature.FeatureVivoNotDelayReleaseAudioTrack;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether the audio track is released at once instead of after a delay (WRApplicationContext.initAudioSupport
 * sets AudioUtils.releaseAudioImm from it). Off by default: AudioUtils' own default (false) stays.
 * createInstance returns null for both values: the flag yields no implementation object.
 */
public final class FeatureVivoNotDelayReleaseAudioTrackWrapper extends BooleanFeatureWrapper {

    public FeatureVivoNotDelayReleaseAudioTrackWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "vivo_not_delay_release_audio_track", false, proxy, "",
                Groups.CONFIG, false);
    }

    @Override
    protected FeatureVivoNotDelayReleaseAudioTrack createInstance(boolean value) {
        return null;
    }
}
