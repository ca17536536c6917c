/*
 * Declares the integer feature charge_type in the FEATURE group with default 0 and three mapped
 * values, matching the count argument 3.
 */
package moai.feature;

import com.tencent.calvaza.feature.ChargeType;
import com.tencent.calvaza.feature.Release;
import com.tencent.calvaza.feature.SandBoxFree;
import com.tencent.calvaza.feature.Sandbox;

import moai.feature.wrapper.IntFeatureWrapper;

public final class ChargeTypeWrapper extends IntFeatureWrapper<ChargeType> {
    public ChargeTypeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "charge_type", 0, cls, 3, "支付", Groups.FEATURE);
    }

    protected void initializeIndex() {
        // Each call pairs a stored value with a slot and a class, so the default 0 lands in slot 1
        // and selects Release.
        mapIndex(1, 0, SandBoxFree.class);
        mapIndex(0, 1, Release.class);
        mapIndex(2, 2, Sandbox.class);
    }
}
