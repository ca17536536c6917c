/*
 * Exposes the gc_monitor boolean feature in the debug group and turns its stored flag into a
 * GCMonitor implementation.
 */
package moai.feature;

import com.tencent.calvaza.feature.debug.GCMonitor;
import com.tencent.calvaza.feature.debug.GCMonitorOff;
import com.tencent.calvaza.feature.debug.GCMonitorOn;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class GCMonitorWrapper extends BooleanFeatureWrapper {
    public GCMonitorWrapper(FeatureStorage featureStorage, Class method) {
        super(featureStorage, "gc_monitor", false, method, "GCMonitor", Groups.DEBUG, false);
    }

    @Override
    protected GCMonitor createInstance(boolean enabled) {
        // The flag only picks the concrete class: enabled gives GCMonitorOn and disabled gives
        // GCMonitorOff, so callers always receive a non-null GCMonitor.
        if(enabled) {
            return new GCMonitorOn();
        } else {
            return new GCMonitorOff();
        }
    }
}
