package moai.feature;

import com.tencent.calvaza.feature.FeatureColumnReviewCheckMode;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether the FM items show the check actions (BaseFMFragment sets FMAdapter.checkMode). Off by
 * default, as FMAdapter's own default is.
 */
public final class FeatureColumnReviewCheckModeWrapper extends BooleanFeatureWrapper {

    public FeatureColumnReviewCheckModeWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "column_review_check_mode", false, proxy, "",
                Groups.CONFIG, false);
    }

    @Override
    protected FeatureColumnReviewCheckMode createInstance(boolean value) {
        return null;
    }
}
