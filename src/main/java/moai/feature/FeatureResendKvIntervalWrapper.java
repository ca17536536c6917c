/*
 * Defines an integer setting keyed resend_report_kv_interval in the CONFIG group. Its default of
 * 43200000 is 240 times the 180000 used by the two other interval settings.
 */
package moai.feature;

import com.tencent.calvaza.report.FeatureResendKvInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureResendKvIntervalWrapper extends IntFeatureWrapper<FeatureResendKvInterval>
{
    public FeatureResendKvIntervalWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "resend_report_kv_interval",
                43200000,
                class_,
                0,
                "墨水屏重置重发离线进度kv时间",
                Groups.CONFIG);
    }

    /**
     * Empty override, so nothing runs.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
