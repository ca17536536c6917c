/*
 * Declares the int setting "progress_pay_page_gap" in CONFIG with default 3, described as the paid
 * progress page gap; initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureProgressPayPageGap;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureProgressPayPageGapWrapper extends IntFeatureWrapper<FeatureProgressPayPageGap> {
    public FeatureProgressPayPageGapWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "progress_pay_page_gap", 3, featureClazz, 0, "付费进度页GAP", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
