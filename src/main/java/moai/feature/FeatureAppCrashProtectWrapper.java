/*
 * Declares the boolean feature crash_protect in the CONFIG group, on by default, labelled as crash
 * protection.
 */
package moai.feature;

import com.tencent.calvaza.feature.app.FeatureAppCrashProtect;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAppCrashProtectWrapper extends BooleanFeatureWrapper {
    public FeatureAppCrashProtectWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "crash_protect", true, cls, "Crash保护", Groups.CONFIG, false);
    }

    protected FeatureAppCrashProtect createInstance(boolean value) {
        return null;
    }
}
