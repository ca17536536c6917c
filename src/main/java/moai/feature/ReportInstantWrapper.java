package moai.feature;

import com.tencent.calvaza.feature.debug.ReportInstant;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Debug switch read through ReportInstantEnabled: reports are sent at once. Off by default.
 */
public final class ReportInstantWrapper extends BooleanFeatureWrapper {

    public ReportInstantWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "report_instant", false, proxy, "",
                Groups.DEBUG, false);
    }

    @Override
    protected ReportInstant createInstance(boolean value) {
        return null;
    }
}
