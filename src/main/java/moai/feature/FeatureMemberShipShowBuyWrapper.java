/*
 * Declares the FeatureMemberShipShowBuy switch, keyed "membership_show_buy" in group CONFIG,
 * passing true first and false as the final boolean.
 */
package moai.feature;

import com.tencent.calvaza.feature.membership.FeatureMemberShipShowBuy;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureMemberShipShowBuyWrapper extends BooleanFeatureWrapper {
    public FeatureMemberShipShowBuyWrapper(FeatureStorage storage, Class cls) {
        super(storage, "membership_show_buy", true, cls, "在购买面板显示购买无限卡入口", Groups.CONFIG, false);
    }

    /**
     * Returns null for either flag value, so no instance object is created.
     */
    @Override
    protected FeatureMemberShipShowBuy createInstance(boolean z) {
        return null;
    }
}
