/*
 * Defines a boolean switch keyed rx_crash_monitor, false by default and in the CONFIG group. It
 * serves the FeatureRxCrashMonitor type from the rx utilities package.
 */
package moai.feature;

import com.tencent.calvaza.util.rxutilies.FeatureRxCrashMonitor;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureRxCrashMonitorWrapper extends BooleanFeatureWrapper
{
    public FeatureRxCrashMonitorWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "rx_crash_monitor",
                false,
                class_,
                "开启RxCrashMonitor",
                Groups.CONFIG,
                false);
    }

    /**
     * Creates nothing: defaultValue is ignored and null comes back.
     */
    @Override
    protected FeatureRxCrashMonitor createInstance(boolean defaultValue)
    {
        return null;
    }
}
