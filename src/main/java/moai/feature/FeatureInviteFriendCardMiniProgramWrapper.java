/*
 * Defines the boolean feature keyed "invite_friend_card_mp". The superclass receives the storage,
 * false as the value, signEncodedClass, a description and the FEATURE group, and the closing flag
 * is false as well.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureInviteFriendCardMiniProgramWrapper extends BooleanFeatureWrapper {
    public FeatureInviteFriendCardMiniProgramWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "invite_friend_card_mp", false, signEncodedClass, "邀请朋友得无限卡到微信使用小程序", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null for either value of newValue, so no typed object is built for this key.
     */
    @Override
    protected com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendCardMiniProgram createInstance(boolean newValue) {
        return null;
    }
}
