/*
 * Defines an integer setting keyed server_time_max_offset with a default of 600 in the CONFIG
 * group. Its value type is FeatureServerTimeMaxOffset.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureServerTimeMaxOffset;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureServerTimeMaxOffsetWrapper extends IntFeatureWrapper<FeatureServerTimeMaxOffset>
{
    public FeatureServerTimeMaxOffsetWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "server_time_max_offset",
                600,
                class_,
                0,
                "和云端服务器相差最多的时间",
                Groups.CONFIG);
    }

    /**
     * Does nothing for this setting.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
