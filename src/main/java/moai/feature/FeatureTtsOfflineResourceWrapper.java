package moai.feature;

import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader;
import com.tencent.calvaza.feature.FeatureTtsOfflineResource;

import moai.feature.wrapper.StringFeatureWrapper;

/**
 * The JSON of the offline TTS resource (TTSOfflineResourceLoader.TTSSourceType: fileKey, libName,
 * path, version). The default is the resource TTSOfflineResourceLoader falls back to when the text
 * does not parse (its default key, library and path, version 0), so the two agree and no download
 * starts before a value is set.
 */
public final class FeatureTtsOfflineResourceWrapper extends StringFeatureWrapper<FeatureTtsOfflineResource> {
    private static final String DEFAULT_RESOURCE = "{\"fileKey\":\"" + TTSOfflineResourceLoader.DEFAULT_FILE_Key
            + "\",\"libName\":\"" + TTSOfflineResourceLoader.DEFAULT_LIB_NAME
            + "\",\"path\":\"" + TTSOfflineResourceLoader.DEFAULT_PATH
            + "\",\"version\":0}";

    public FeatureTtsOfflineResourceWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "tts_offline_resource", DEFAULT_RESOURCE, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
