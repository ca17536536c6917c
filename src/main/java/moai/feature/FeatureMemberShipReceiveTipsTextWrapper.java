/*
 * Declares the FeatureMemberShipReceiveTipsText string setting, keyed "membership_receive_tips" in
 * group CONFIG, with a Chinese tip phrase as its initial text.
 */
package moai.feature;

import com.tencent.calvaza.feature.membership.FeatureMemberShipReceiveTipsText;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureMemberShipReceiveTipsTextWrapper extends StringFeatureWrapper<FeatureMemberShipReceiveTipsText> {
    public FeatureMemberShipReceiveTipsTextWrapper(FeatureStorage storage, Class cls) {
        super(storage, "membership_receive_tips", "全场书籍免费读", cls, 0, "无限卡领取浮层/购买面板下方购买入口里的提示语", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
