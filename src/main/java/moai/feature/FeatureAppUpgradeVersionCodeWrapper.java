/*
 * Declares the int feature "updateVersionCode" with default 0, a 0 fourth argument and group
 * CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeVersionCode;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureAppUpgradeVersionCodeWrapper extends IntFeatureWrapper<FeatureAppUpgradeVersionCode> {

    public FeatureAppUpgradeVersionCodeWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "updateVersionCode", 0, proxy, 0, "升级后的新版本",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no index setup.
     */
    @Override
    protected void initializeIndex() {
    }
}
