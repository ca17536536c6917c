/*
 * Declares the FeatureKeyBoardUpgradeOutNotice integer setting, keyed "keyBoardVersionOutNotice"
 * in group CONFIG, with 0 for both integer arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeOutNotice;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureKeyBoardUpgradeOutNoticeWrapper extends IntFeatureWrapper<FeatureKeyBoardUpgradeOutNotice> {
    public FeatureKeyBoardUpgradeOutNoticeWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardVersionOutNotice", 0, cls, 0, "键盘升级提醒类型", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
