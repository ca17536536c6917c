/*
 * Declares the boolean feature filter_bitmap in the CONFIG group, on by default, labelled as
 * filtering out large bitmaps.
 */
package moai.feature;

import com.tencent.calvaza.feature.imgloader.FeatureBitmapFilter;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureBitmapFilterWrapper extends BooleanFeatureWrapper {
    public FeatureBitmapFilterWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "filter_bitmap", true, cls, "过滤大图bitmap", Groups.CONFIG, false);
    }

    protected FeatureBitmapFilter createInstance(boolean value) {
        return null;
    }
}
