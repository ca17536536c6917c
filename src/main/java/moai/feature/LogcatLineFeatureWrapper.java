/*
 * Binds an IntFeatureWrapper typed to LogcatLineFeature to the key "logcat_line" under
 * Groups.CONFIG, with fixed integer arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.LogcatLineFeature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class LogcatLineFeatureWrapper extends IntFeatureWrapper<LogcatLineFeature> {

    /**
     * Constructs the wrapper.
     * @param storage the storage of the feature
     */
    public LogcatLineFeatureWrapper(FeatureStorage storage, Class klass) {
        // Passes the integer 2000 after the key and 0 after klass.
        super(storage, "logcat_line", 2000, klass, 0, "获取logcat行数", Groups.CONFIG);
    }

    /**
     * Overridden with an empty body, so this wrapper performs no index setup of its own.
     */
    @Override
    protected void initializeIndex() {
    }
}
