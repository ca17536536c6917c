/*
 * Defines a string setting read through FeatureStorage under its key. Its default is a fixed
 * Chinese prompt text, and it is filed in the CONFIG group.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureReceiveMembercardTip;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureReceiveMembercardTipWrapper extends StringFeatureWrapper<FeatureReceiveMembercardTip>
{
    public FeatureReceiveMembercardTipWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                " receive_member_card_tip",
                "本年卡为墨水屏专属卡，激活设备后可领取",
                class_,
                0,
                "三代领卡文案",
                Groups.CONFIG);
    }

    /**
     * This is overridden with an empty body, so calling it has no effect for this setting.
     */
    @Override
    protected void initializeIndex()
    {
    }
}
