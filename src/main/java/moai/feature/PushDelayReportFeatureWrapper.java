package moai.feature;

import com.tencent.calvaza.push.feature.PushDelayReportFeature;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * The hours PushDelayReporter waits for before a login gap counts as a push delay. The default 12 is the
 * value PushDelayReporter keeps when the feature cannot be read.
 */
public final class PushDelayReportFeatureWrapper extends IntFeatureWrapper<PushDelayReportFeature> {

    public PushDelayReportFeatureWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "push_delay_report", 12, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
