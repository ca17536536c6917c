package moai.feature;

import com.tencent.calvaza.feature.FeatureTtsOfflineResourceMap;

import moai.feature.wrapper.StringFeatureWrapper;

/**
 * The JSON map of further offline TTS resources (TTSOfflineResourceLoader). The default is an empty
 * map, which TTSOfflineResourceLoader also keeps when the text does not parse.
 */
public final class FeatureTtsOfflineResourceMapWrapper extends StringFeatureWrapper<FeatureTtsOfflineResourceMap> {

    public FeatureTtsOfflineResourceMapWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "tts_offline_resource_map", "{}", proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
