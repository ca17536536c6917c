/*
 * Declares the integer feature fetch_translate_interval in the CONFIG group, default 3, labelled
 * as the translation polling interval.
 */
package moai.feature;

import com.tencent.calvaza.translate.FeatureFetchTranslateInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureFetchTranslateIntervalWrapper extends IntFeatureWrapper<FeatureFetchTranslateInterval> {
    public FeatureFetchTranslateIntervalWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "fetch_translate_interval", 3, cls, 0, "翻译轮询间隔", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
