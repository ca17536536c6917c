/*
 * Declares the FeatureKeyBoardUpgradeNoticeWord string setting, keyed "keyBoardNoticeWord" in
 * group CONFIG, passing an empty string and 0 upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeNoticeWord;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureKeyBoardUpgradeNoticeWordWrapper extends StringFeatureWrapper<FeatureKeyBoardUpgradeNoticeWord> {
    public FeatureKeyBoardUpgradeNoticeWordWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardNoticeWord", "", cls, 0, "键盘升级提醒文案", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
