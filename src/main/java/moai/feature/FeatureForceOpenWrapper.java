package moai.feature;

import com.tencent.calvaza.util.pushopen.FeatureForceOpen;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * When on, SysPushOpenGuide shows the guide to open the system push permission regardless of its
 * 3-day cooldown. Off by default: the cooldown applies.
 */
public final class FeatureForceOpenWrapper extends BooleanFeatureWrapper {

    public FeatureForceOpenWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "force_open", false, proxy, "",
                Groups.DEBUG, false);
    }

    @Override
    protected FeatureForceOpen createInstance(boolean value) {
        return null;
    }
}
