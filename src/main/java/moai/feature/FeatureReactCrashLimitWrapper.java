/*
 * Defines the int setting keyed "reactNativeCrashLimit" with the value 2. Unlike the other int
 * wrappers here, which use CONFIG, it sits in the FEATURE group.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureReactCrashLimitWrapper extends IntFeatureWrapper<com.tencent.calvaza.feature.FeatureReactCrashLimit> {
    public FeatureReactCrashLimitWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "reactNativeCrashLimit", 2, signEncodedClass, 0, "RN Crash上限", moai.feature.Groups.FEATURE);
    }

    /**
     * Registers no mappings, in line with the 0 argument.
     */
    @Override
    protected void initializeIndex() {

    }
}
