/*
 * Declares the boolean feature "open_crash_catcher" with default true in group CONFIG, last
 * boolean argument false.
 */
package moai.feature;

import com.tencent.calvaza.util.nativecrash.FeatureCrashCatcher;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureCrashCatcherWrapper extends BooleanFeatureWrapper {

    public FeatureCrashCatcherWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "open_crash_catcher", true, proxy, "开启CrashCatcher",
                Groups.CONFIG, false);
    }

    /**
     * Returns null for both values, so no implementation object is built.
     */
    @Override
    protected FeatureCrashCatcher createInstance(boolean value) {
        return null;
    }
}
