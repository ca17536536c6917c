/*
 * Defines the int setting keyed "lecture_min_time" with the value 60 in the CONFIG group. That
 * value is below the 3600 of the max-time wrapper.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureLectureMinTimeWrapper extends IntFeatureWrapper<com.tencent.calvaza.feature.FeatureLectureMinTime> {
    public FeatureLectureMinTimeWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "lecture_min_time", 60, signEncodedClass, 0, "讲书时间最小值", moai.feature.Groups.CONFIG);
    }

    /**
     * Maps no indexes, which matches the 0 passed to the superclass.
     */
    @Override
    protected void initializeIndex() {

    }
}
