package moai.feature;

import com.tencent.calvaza.push.NotifyService;
import com.tencent.calvaza.push.feature.IgnorePushClearBadge;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * How a push sets the launcher badge: true builds NotifyService.DontAllowPushClearBadge (a zero count
 * does not clear a shown badge), false builds NotifyService.AllowPushClearBadge (the count is set as
 * it comes). Off by default: the push's count is applied.
 */
public final class IgnorePushClearBadgeWrapper extends BooleanFeatureWrapper {

    public IgnorePushClearBadgeWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "ignore_push_clear_badge", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected IgnorePushClearBadge createInstance(boolean value) {
        if (value) {
            return new NotifyService.DontAllowPushClearBadge();
        } else {
            return new NotifyService.AllowPushClearBadge();
        }
    }
}
