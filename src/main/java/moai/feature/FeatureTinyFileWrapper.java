package moai.feature;

import com.tencent.calvaza.audio.cache.FeatureTinyFile;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether live audio is cached as tiny files filled range by range (TinyFileAudioRequest) rather than
 * fetched whole (WholeFileAudioRequest). On by default, as LiveRequestFactory's own default is.
 */
public final class FeatureTinyFileWrapper extends BooleanFeatureWrapper {

    public FeatureTinyFileWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "tiny_file", true, proxy, "",
                Groups.CONFIG, false);
    }

    @Override
    protected FeatureTinyFile createInstance(boolean value) {
        return null;
    }
}
