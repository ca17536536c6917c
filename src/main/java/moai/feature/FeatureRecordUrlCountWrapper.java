/*
 * Defines an integer setting keyed record_url_count_2014 with a default of 300 in the FEATURE
 * group. FeatureRecordUrlCount types it through the generic parameter.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureRecordUrlCount;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureRecordUrlCountWrapper extends IntFeatureWrapper<FeatureRecordUrlCount>
{
    public FeatureRecordUrlCountWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "record_url_count_2014",
                300,
                class_,
                0,
                "-2014错误记录url数量",
                Groups.FEATURE);
    }

    /**
     * The body is empty, so this call does nothing here.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
