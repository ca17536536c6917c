package moai.feature;

import com.tencent.calvaza.feature.membership.FeatureMemberShipBuyTips;

import moai.feature.wrapper.StringFeatureWrapper;

/**
 * The text MemberShipEntranceView puts before the predicted saving on the buy entry. Empty by default
 * (no text is configured).
 */
public final class FeatureMemberShipBuyTipsWrapper extends StringFeatureWrapper<FeatureMemberShipBuyTips> {

    public FeatureMemberShipBuyTipsWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "member_ship_buy_tips", "", proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
