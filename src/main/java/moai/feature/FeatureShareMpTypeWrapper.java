/*
 * Defines the int feature keyed "share_mp_type" with 0 as its value in the FEATURE group. The 3
 * passed to the superclass equals the number of mapIndex calls below.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShareMpTypeWrapper extends IntFeatureWrapper<com.tencent.calvaza.feature.FeatureShareMpType> {
    public FeatureShareMpTypeWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "share_mp_type", 0, signEncodedClass, 3, "小程序分享版本", moai.feature.Groups.FEATURE);
    }

    /**
     * Three entries pair first arguments 2, 0 and 1 with second arguments 0, 1 and 2 and with the
     * Preview, Release and Test classes. The value 0 therefore appears as the first argument of
     * the Release entry.
     */
    @Override
    protected void initializeIndex() {
        mapIndex(2, 0, com.tencent.calvaza.share.ShareConfig.Preview.class);
        mapIndex(0, 1, com.tencent.calvaza.share.ShareConfig.Release.class);
        mapIndex(1, 2, com.tencent.calvaza.share.ShareConfig.Test.class);
    }
}
