/*
 * Declares the FeatureMaxReadingTime integer setting, keyed "MaxReadingTime" in group CONFIG, with
 * 200 and then 0 passed upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMaxReadingTime;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureMaxReadingTimeWrapper extends IntFeatureWrapper<FeatureMaxReadingTime> {
    public FeatureMaxReadingTimeWrapper(FeatureStorage storage, Class cls) {
        super(storage, "MaxReadingTime", 200, cls, 0, "阅读时长防作弊最大时间", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
