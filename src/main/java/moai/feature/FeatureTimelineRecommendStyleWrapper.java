package moai.feature;

import com.tencent.calvaza.feature.FeatureTimelineRecommendStyle;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether the timeline's review recommendations use TimelineReviewRecommendItemView (the new style,
 * logged without the "_style1" suffix). Off by default: TimelineReviewItemView.
 */
public final class FeatureTimelineRecommendStyleWrapper extends BooleanFeatureWrapper {

    public FeatureTimelineRecommendStyleWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "timeline_recommend_style", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureTimelineRecommendStyle createInstance(boolean value) {
        return null;
    }
}
