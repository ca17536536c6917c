/*
 * Defines a boolean switch keyed show_notification_in_background, on by default and grouped under
 * CONFIG. It is backed by the FeatureShowNotificationInBackground type.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShowNotificationInBackground;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureShowNotificationInBackgroundWrapper extends BooleanFeatureWrapper
{
    public FeatureShowNotificationInBackgroundWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "show_notification_in_background",
                true,
                class_,
                "后台唤醒立即显示通知",
                Groups.CONFIG,
                false);
    }

    /**
     * No instance is produced: the method returns null regardless of defaultValue.
     */
    @Override
    protected FeatureShowNotificationInBackground createInstance(boolean defaultValue)
    {
        return null;
    }
}
