package moai.feature;

import com.tencent.calvaza.feature.FeatureColumnReviewCheckLecture;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The FM column's check mode for lectures (FMFragment: the data source does not depend on the
 * columnId). Off by default: the normal column is shown.
 */
public final class FeatureColumnReviewCheckLectureWrapper extends BooleanFeatureWrapper {

    public FeatureColumnReviewCheckLectureWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "column_review_check_lecture", false, proxy, "",
                Groups.CONFIG, false);
    }

    @Override
    protected FeatureColumnReviewCheckLecture createInstance(boolean value) {
        return null;
    }
}
