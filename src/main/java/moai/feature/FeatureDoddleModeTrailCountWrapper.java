/*
 * Declares the integer feature doddle_mode_trail_count in the CONFIG group, default 3, labelled as
 * the number of trial uses.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureDoddleModeTrailCount;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureDoddleModeTrailCountWrapper extends IntFeatureWrapper<FeatureDoddleModeTrailCount> {
    public FeatureDoddleModeTrailCountWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "doddle_mode_trail_count", 3, cls, 0, "涂鸦模式试用次数", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
