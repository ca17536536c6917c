/*
 * Declares the string feature einkExcludeList in the CONFIG group, labelled as excluded
 * manufacturer models, defaulting to an empty string.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureEinkExcludeList;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureEinkExcludeListWrapper extends StringFeatureWrapper<FeatureEinkExcludeList> {
    public FeatureEinkExcludeListWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "einkExcludeList", "", cls, 0, "墨水屏制造商型号除外列表", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
