/*
 * Declares the boolean feature firstMonthDiscount in the FEATURE group, on by default, labelled as
 * a first-month offer on monthly auto-renewal.
 */
package moai.feature;

import com.tencent.calvaza.feature.membership.FeatureFirstMonthDiscount;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureFirstMonthDiscountWrapper extends BooleanFeatureWrapper {
    public FeatureFirstMonthDiscountWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "firstMonthDiscount", true, cls, "连续包月首月特惠", Groups.FEATURE, false);
    }

    protected FeatureFirstMonthDiscount createInstance(boolean value) {
        return null;
    }
}
