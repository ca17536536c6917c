/*
 * Declares the FeatureKeyBoardUpgradeVersionName string setting, keyed "keyBoardUpdateVersionName"
 * in group CONFIG, passing an empty string and 0 upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeVersionName;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureKeyBoardUpgradeVersionNameWrapper extends StringFeatureWrapper<FeatureKeyBoardUpgradeVersionName> {
    public FeatureKeyBoardUpgradeVersionNameWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardUpdateVersionName", "", cls, 0, "键盘升级后的新版本名称", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
