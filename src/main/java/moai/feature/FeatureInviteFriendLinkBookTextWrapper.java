/*
 * Defines the string setting keyed "invite_unlock_link_book_text" in the CONFIG group. Its text
 * contains the literal word "username", and nothing in this class substitutes it.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureInviteFriendLinkBookTextWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendLinkBookText> {
    public FeatureInviteFriendLinkBookTextWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "invite_unlock_link_book_text", "username邀请你一起来免费阅读", signEncodedClass, 0, "邀请朋友解锁-分享章节出去的文案", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty, so no index mappings are made for this string setting.
     */
    @Override
    protected void initializeIndex() {

    }
}
