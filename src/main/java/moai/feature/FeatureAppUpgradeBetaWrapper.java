/*
 * Declares the boolean feature "beta" with default false in group CONFIG, last boolean argument
 * false.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppUpgradeBeta;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAppUpgradeBetaWrapper extends BooleanFeatureWrapper {

    public FeatureAppUpgradeBetaWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "beta", false, proxy, "是否内测",
                Groups.CONFIG, false);
    }

    /**
     * Returns null for either value, so no implementation object is produced.
     */
    @Override
    protected FeatureAppUpgradeBeta createInstance(boolean value) {
        return null;
    }
}
