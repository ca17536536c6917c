/*
 * Declares the FeatureInitPreloadNumber integer setting for the TTS package, keyed
 * "tts_init_preload_sentence" in group CONFIG, with 3 and then 0.
 */
package moai.feature;

import com.tencent.calvaza.tts.wxtts.FeatureInitPreloadNumber;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureInitPreloadNumberWrapper extends IntFeatureWrapper<FeatureInitPreloadNumber> {
    public FeatureInitPreloadNumberWrapper(FeatureStorage storage, Class cls) {
        super(storage, "tts_init_preload_sentence", 3, cls, 0, "tts预加载句数", Groups.CONFIG);
    }

    /**
     * Nothing is indexed here; the override is empty.
     */
    @Override
    protected void initializeIndex() {
    }
}
