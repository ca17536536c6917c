/*
 * Declares the string feature "feedback_tracl" whose default lists three terms separated by "|",
 * with group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.winwin.FeatureFeedBackTrack;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureFeedBackTrackWrapper extends StringFeatureWrapper<FeatureFeedBackTrack> {

    public FeatureFeedBackTrackWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "feedback_tracl", "闪退|好卡|卡顿", proxy, 0, "追踪某些反馈",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op; no index setup happens.
     */
    @Override
    protected void initializeIndex() {
    }
}
