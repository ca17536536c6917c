/*
 * Declares the FeatureInitPreloadDuration integer setting for the TTS package, keyed
 * "tts_init_preload_second" in group CONFIG, with 10 and then 0.
 */
package moai.feature;

import com.tencent.calvaza.tts.wxtts.FeatureInitPreloadDuration;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureInitPreloadDurationWrapper extends IntFeatureWrapper<FeatureInitPreloadDuration> {
    public FeatureInitPreloadDurationWrapper(FeatureStorage storage, Class cls) {
        super(storage, "tts_init_preload_second", 10, cls, 0, "tts初始化预加载秒数", Groups.CONFIG);
    }

    /**
     * Nothing is indexed here; the override is empty.
     */
    @Override
    protected void initializeIndex() {
    }
}
