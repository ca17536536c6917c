/*
 * Declares the FeatureKeyBoardUpgradePackageSize setting as a string rather than a number, keyed
 * "keyBoardUpdatePackageSize" in group CONFIG, with an empty string passed.
 */
package moai.feature;

import com.tencent.calvaza.feature.upgrade.FeatureKeyBoardUpgradePackageSize;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureKeyBoardUpgradePackageSizeWrapper extends StringFeatureWrapper<FeatureKeyBoardUpgradePackageSize> {
    public FeatureKeyBoardUpgradePackageSizeWrapper(FeatureStorage storage, Class cls) {
        super(storage, "keyBoardUpdatePackageSize", "", cls, 0, "键盘升级包的大小", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
