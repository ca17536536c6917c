/*
 * Declares the boolean feature "launch_protect" with default true in group CONFIG, last boolean
 * argument false.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppLaunchProtect;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAppLaunchProtectWrapper extends BooleanFeatureWrapper {

    public FeatureAppLaunchProtectWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "launch_protect", true, proxy, "启动保护",
                Groups.CONFIG, false);
    }

    /**
     * Returns null for both values, so no implementation object is created for this switch.
     */
    @Override
    protected FeatureAppLaunchProtect createInstance(boolean value) {
        return null;
    }
}
