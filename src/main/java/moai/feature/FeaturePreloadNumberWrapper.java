/*
 * Declares the int setting "tts_preload_sentence" in CONFIG with default 5, described as the
 * number of sentences TTS preloads; initializeIndex is empty.
 */
package moai.feature;

import com.tencent.calvaza.tts.wxtts.FeaturePreloadNumber;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePreloadNumberWrapper extends IntFeatureWrapper<FeaturePreloadNumber> {
    public FeaturePreloadNumberWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "tts_preload_sentence", 5, featureClazz, 0, "tts预加载句数", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
