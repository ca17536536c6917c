/*
 * Defines the int setting keyed "lectureAutoPlay", whose value is Integer.MAX_VALUE (2147483647),
 * the largest int. It uses the CONFIG group and 0 as the extra argument.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureLectureAutoPlayWrapper extends IntFeatureWrapper<com.tencent.calvaza.lecture.FeatureLectureAutoPlay> {
    public FeatureLectureAutoPlayWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "lectureAutoPlay", Integer.MAX_VALUE, signEncodedClass, 0, "讲书自动播放", moai.feature.Groups.CONFIG);
    }

    /**
     * No mappings are registered, so 0 is the matching count.
     */
    @Override
    protected void initializeIndex() {

    }
}
