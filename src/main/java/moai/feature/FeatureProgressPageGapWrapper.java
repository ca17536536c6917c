/*
 * Declares the int setting "progress_page_gap" in CONFIG with default 3, described as the progress
 * page gap; initializeIndex is left empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureProgressPageGap;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureProgressPageGapWrapper extends IntFeatureWrapper<FeatureProgressPageGap> {
    public FeatureProgressPageGapWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "progress_page_gap", 3, featureClazz, 0, "进度页GAP", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
