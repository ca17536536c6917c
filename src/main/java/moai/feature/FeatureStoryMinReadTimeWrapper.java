/*
 * Binds an IntFeatureWrapper typed to FeatureStoryMinReadTime to the key
 * "story_detail_request_coin_seconds" with fixed integer arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureStoryMinReadTime;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureStoryMinReadTimeWrapper extends IntFeatureWrapper<FeatureStoryMinReadTime> {

    public FeatureStoryMinReadTimeWrapper(FeatureStorage storage, Class klass) {
        // Passes 20 after the key and 0 after klass as constants.
        super(storage, "story_detail_request_coin_seconds", 20, klass, 0, "故事阅读奖励所需最短时间", Groups.FEATURE);
    }

    /**
     * Overridden with an empty body, so no index setup runs here.
     */
    @Override
    protected void initializeIndex() {
    }
}
