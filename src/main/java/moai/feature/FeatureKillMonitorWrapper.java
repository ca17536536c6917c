/*
 * Registers an integer feature typed to FeatureKillMonitor in the config group, handing the key
 * kill_monitor_int and zero values to the int wrapper base.
 */
package moai.feature;

import com.tencent.calvaza.util.monitor.kill.FeatureKillMonitor;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureKillMonitorWrapper extends IntFeatureWrapper<FeatureKillMonitor> {
    
    public FeatureKillMonitorWrapper(FeatureStorage featureStorage, Class method) {
        super(featureStorage, "kill_monitor_int", 0, method, 0, "kill监控", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
