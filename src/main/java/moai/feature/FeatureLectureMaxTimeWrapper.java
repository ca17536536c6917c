/*
 * Defines the int setting keyed "lecture_max_time" with the value 3600 in the CONFIG group. It
 * pairs with the min-time wrapper, whose value of 60 is smaller.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureLectureMaxTimeWrapper extends IntFeatureWrapper<com.tencent.calvaza.feature.FeatureLectureMaxTime> {
    public FeatureLectureMaxTimeWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "lecture_max_time", 3600, signEncodedClass, 0, "讲书时间最大值", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty body, so no index mappings are made.
     */
    @Override
    protected void initializeIndex() {

    }
}
