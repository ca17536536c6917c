/*
 * Declares the FeatureHttpBlackTime integer setting, keyed "black_timeout" in group CONFIG, with
 * 60 and then 0 passed to IntFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureHttpBlackTime;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureHttpBlackTimeWrapper extends IntFeatureWrapper<FeatureHttpBlackTime> {
    public FeatureHttpBlackTimeWrapper(FeatureStorage storage, Class cls) {
        super(storage, "black_timeout", 60, cls, 0, "黑名单持续时间", Groups.CONFIG);
    }

    /**
     * The empty body adds no index setup for this setting.
     */
    @Override
    protected void initializeIndex() {
    }
}
