/*
 * Declares the FeatureMaxReadingTimeInPad integer setting, keyed "MaxReadingTimeInPad" in group
 * CONFIG, with 500 and then 0 passed upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMaxReadingTimeInPad;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureMaxReadingTimeInPadWrapper extends IntFeatureWrapper<FeatureMaxReadingTimeInPad> {
    public FeatureMaxReadingTimeInPadWrapper(FeatureStorage storage, Class cls) {
        super(storage, "MaxReadingTimeInPad", 500, cls, 0, "阅读时长防作弊Pad最大时间", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
