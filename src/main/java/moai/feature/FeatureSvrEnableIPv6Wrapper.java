/*
 * Defines an integer setting under the mixed-case key SvrEnableIPv6 with a default of 1 in the
 * FEATURE group. It is typed by FeatureSvrEnableIPv6 from the network package.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureSvrEnableIPv6;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureSvrEnableIPv6Wrapper extends IntFeatureWrapper<FeatureSvrEnableIPv6>
{
    public FeatureSvrEnableIPv6Wrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "SvrEnableIPv6",
                1,
                class_,
                0,
                "允许 Ip V6",
                Groups.FEATURE);
    }

    /**
     * Empty override that performs no work.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
