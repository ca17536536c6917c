/*
 * Declares the int feature "updateUrlType" with default 0, a 0 fourth argument and group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeUrlType;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureAppUpgradeUrlTypeWrapper extends IntFeatureWrapper<FeatureAppUpgradeUrlType> {

    public FeatureAppUpgradeUrlTypeWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "updateUrlType", 0, proxy, 0, "升级URL打开方式",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op; no index setup happens.
     */
    @Override
    protected void initializeIndex() {
    }
}
