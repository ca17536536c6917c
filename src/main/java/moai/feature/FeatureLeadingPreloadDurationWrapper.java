/*
 * Declares the FeatureLeadingPreloadDuration integer setting for the TTS package, keyed
 * "tts_preload_second" in group CONFIG, with 240 and then 0.
 */
package moai.feature;

import com.tencent.calvaza.tts.wxtts.FeatureLeadingPreloadDuration;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureLeadingPreloadDurationWrapper extends IntFeatureWrapper<FeatureLeadingPreloadDuration> {
    public FeatureLeadingPreloadDurationWrapper(FeatureStorage storage, Class cls) {
        super(storage, "tts_preload_second", 240, cls, 0, "tts超前预加载秒数", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
