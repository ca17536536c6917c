package moai.feature;

import com.tencent.calvaza.feature.FeatureColumnReviewCheckRead;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The FM column's check mode for reading (FMFragment: the data source does not depend on the
 * columnId). Off by default: the normal column is shown.
 */
public final class FeatureColumnReviewCheckReadWrapper extends BooleanFeatureWrapper {

    public FeatureColumnReviewCheckReadWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "column_review_check_read", false, proxy, "",
                Groups.CONFIG, false);
    }

    @Override
    protected FeatureColumnReviewCheckRead createInstance(boolean value) {
        return null;
    }
}
