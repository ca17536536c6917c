package moai.feature;

import com.tencent.calvaza.feature.FeatureForcedRefreshReview;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether the FM review lists treat every load as new data (back to the first page). Off by default:
 * only new data resets the list.
 */
public final class FeatureForcedRefreshReviewWrapper extends BooleanFeatureWrapper {

    public FeatureForcedRefreshReviewWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "forced_refresh_review", false, proxy, "",
                Groups.DEBUG, false);
    }

    @Override
    protected FeatureForcedRefreshReview createInstance(boolean value) {
        return null;
    }
}
