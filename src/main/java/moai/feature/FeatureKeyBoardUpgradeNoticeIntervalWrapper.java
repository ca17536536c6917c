/*
 * Declares the FeatureKeyBoardUpgradeNoticeInterval integer setting, keyed
 * "keyBoardNoticeInterval" in group CONFIG. It passes 21600 and then 0 to IntFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeNoticeInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureKeyBoardUpgradeNoticeIntervalWrapper extends IntFeatureWrapper<FeatureKeyBoardUpgradeNoticeInterval> {
    public FeatureKeyBoardUpgradeNoticeIntervalWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardNoticeInterval", 21600, cls, 0, "键盘升级提醒间隔", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
