/*
 * Declares the FeatureKeyBoardUpgradeNoticeTitle string setting, keyed "keyBoardNoticeTitle" in
 * group CONFIG, with a non-empty Chinese title string as its initial text.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeNoticeTitle;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureKeyBoardUpgradeNoticeTitleWrapper extends StringFeatureWrapper<FeatureKeyBoardUpgradeNoticeTitle> {
    public FeatureKeyBoardUpgradeNoticeTitleWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardNoticeTitle", "下载新版本", cls, 0, "键盘升级提醒文案标题", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
