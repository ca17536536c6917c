/*
 * Declares the FeatureKeyBoardUpgradeUpdateUrl string setting, keyed "keyBoardUpdateUrl" in group
 * CONFIG, passing an empty string and 0.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeUpdateUrl;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureKeyBoardUpgradeUpdateUrlWrapper extends StringFeatureWrapper<FeatureKeyBoardUpgradeUpdateUrl> {
    public FeatureKeyBoardUpgradeUpdateUrlWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardUpdateUrl", "", cls, 0, "键盘升级URL", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
