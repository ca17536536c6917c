package moai.feature;

import com.tencent.calvaza.push.feature.NoPushIntervalFeature;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * The hours without a push after which NoPushReporter reports the gap (floored at 1 there).
 * The default is one day.
 */
public final class NoPushIntervalFeatureWrapper extends IntFeatureWrapper<NoPushIntervalFeature> {

    public NoPushIntervalFeatureWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "no_push_interval", 24, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
