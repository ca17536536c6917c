package moai.feature;

import com.tencent.calvaza.feature.FeatureUIMonitor;
import com.tencent.calvaza.util.monitor.UIMonitor;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The frame-drop monitor: true builds UIMonitor.UIMonitorOn, false builds UIMonitor.UIMonitorOff.
 * Off by default; TestConfig turns it on for daily test builds.
 */
public final class FeatureUIMonitorWrapper extends BooleanFeatureWrapper {

    public FeatureUIMonitorWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "ui_monitor", false, proxy, "",
                Groups.PERFORMANCE, false);
    }

    @Override
    protected FeatureUIMonitor createInstance(boolean value) {
        if (value) {
            return new UIMonitor.UIMonitorOn();
        } else {
            return new UIMonitor.UIMonitorOff();
        }
    }
}
