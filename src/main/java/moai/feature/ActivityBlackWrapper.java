/*
 * Declares the boolean feature "activityBlack" with default true in group FEATURE, with the last
 * boolean argument false.
 */
package moai.feature;

import com.tencent.calvaza.feature.ActivityBlack;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class ActivityBlackWrapper extends BooleanFeatureWrapper {

    public ActivityBlackWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "activityBlack", true, proxy, "是否活动页面黑名单",
                Groups.FEATURE, false);
    }

    /**
     * Returns null for either value, so no object stands for this switch's state.
     */
    @Override
    protected ActivityBlack createInstance(boolean value) {
        return null;
    }
}
