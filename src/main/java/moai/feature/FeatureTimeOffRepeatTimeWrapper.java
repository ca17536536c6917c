package moai.feature;

import com.tencent.calvaza.feature.FeatureTimeOffRepeatTime;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * The seconds after a sleep timer ended within which TtsAutoCloseManager starts it again. The default
 * 3600 is TtsAutoCloseManager's own fallback.
 */
public final class FeatureTimeOffRepeatTimeWrapper extends IntFeatureWrapper<FeatureTimeOffRepeatTime> {

    public FeatureTimeOffRepeatTimeWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "time_off_repeat_time", 3600, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
