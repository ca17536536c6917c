/*
 * Declares the FeatureKeyBoardUpgradeVersionCode integer setting, keyed
 * "keyBoardUpdateVersionCode" in group CONFIG, with 0 for both integer arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradeVersionCode;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureKeyBoardUpgradeVersionCodeWrapper extends IntFeatureWrapper<FeatureKeyBoardUpgradeVersionCode> {
    public FeatureKeyBoardUpgradeVersionCodeWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardUpdateVersionCode", 0, cls, 0, "键盘升级后的新版本", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
