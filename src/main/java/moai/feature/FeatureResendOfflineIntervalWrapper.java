/*
 * Defines an integer setting keyed resend_offline_interval with a default of 180000, filed under
 * CONFIG. It is typed by FeatureResendOfflineInterval from the report package.
 */
package moai.feature;

import com.tencent.calvaza.report.FeatureResendOfflineInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureResendOfflineIntervalWrapper extends IntFeatureWrapper<FeatureResendOfflineInterval>
{
    public FeatureResendOfflineIntervalWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "resend_offline_interval",
                180000,
                class_,
                0,
                "离线重试触发间隔",
                Groups.CONFIG);
    }

    /**
     * The empty body means this hook contributes nothing.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
