/*
 * Declares the int setting "tts_preload_second" in CONFIG with default 20, described as the number
 * of seconds TTS preloads; initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.tts.wxtts.FeaturePreloadDuration;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePreloadDurationWrapper extends IntFeatureWrapper<FeaturePreloadDuration> {
    public FeaturePreloadDurationWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "tts_preload_second", 20, featureClazz, 0, "tts预加载秒数", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
