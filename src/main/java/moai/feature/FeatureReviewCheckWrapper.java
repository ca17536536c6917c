/*
 * Defines a boolean switch keyed check_range_report, off by default in the CONFIG group. The key
 * differs from the class name, so search by the key when tracing stored values.
 */
package moai.feature;

import com.tencent.calvaza.feature.book.FeatureReviewCheck;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureReviewCheckWrapper extends BooleanFeatureWrapper
{
    public FeatureReviewCheckWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "check_range_report",
                false,
                class_,
                "划线上报检测",
                Groups.CONFIG,
                false);
    }

    /**
     * Ignores defaultValue and returns null.
     */
    @Override
    protected FeatureReviewCheck createInstance(boolean defaultValue)
    {
        return null;
    }
}
