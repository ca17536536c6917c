/*
 * Defines the int setting keyed "KKAutoRefreshInterval", passing 720 as its value, 0 as the extra
 * numeric argument and the CONFIG group. No unit for 720 is stated here.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureKKAutoRefreshIntervalWrapper extends IntFeatureWrapper<com.tencent.calvaza.home.storyFeed.feature.FeatureKKAutoRefreshInterval> {
    public FeatureKKAutoRefreshIntervalWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "KKAutoRefreshInterval", 720, signEncodedClass, 0, "间隔", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty, so no index-to-class mappings exist for this int.
     */
    @Override
    protected void initializeIndex() {

    }
}
