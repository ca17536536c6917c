/*
 * Defines an integer setting keyed report_interval with a default of 180000 in the CONFIG group.
 * The resend_offline_interval setting uses the same default.
 */
package moai.feature;

import com.tencent.calvaza.reader.util.FeatureReporterInterval;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureReporterIntervalWrapper extends IntFeatureWrapper<FeatureReporterInterval>
{
    public FeatureReporterIntervalWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "report_interval",
                180000,
                class_,
                0,
                "上报周期",
                Groups.CONFIG);
    }

    /**
     * Left empty, so no index work happens for this key.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
