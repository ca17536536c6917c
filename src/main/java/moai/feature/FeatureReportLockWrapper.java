/*
 * Defines a boolean switch keyed report_lock in the CONFIG group. Unlike most switches in this
 * package, it defaults to true.
 */
package moai.feature;

import com.tencent.calvaza.report.FeatureReportLock;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureReportLockWrapper extends BooleanFeatureWrapper
{
    public FeatureReportLockWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "report_lock",
                true,
                class_,
                "单线程上报",
                Groups.CONFIG,
                false);
    }

    /**
     * defaultValue goes unused, and the method yields null.
     */
    @Override
    protected FeatureReportLock createInstance(boolean defaultValue)
    {
        return null;
    }
}
