/*
 * Declares the FeatureIsActivityBlack switch, keyed "activityBlack" in group CONFIG, passing true
 * first and false as the final boolean argument.
 */
package moai.feature;

import com.tencent.calvaza.feature.book.FeatureIsActivityBlack;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureIsActivityBlackWrapper extends BooleanFeatureWrapper {
    public FeatureIsActivityBlackWrapper(FeatureStorage storage, Class cls) {
        super(storage, "activityBlack", true, cls, "是否黑名单用户（后台根据微信一度关系链控制）", Groups.CONFIG, false);
    }

    /**
     * Returns null whatever the flag is, so no feature object is produced.
     */
    @Override
    protected FeatureIsActivityBlack createInstance(boolean z) {
        return null;
    }
}
