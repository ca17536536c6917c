/*
 * Defines the string setting keyed "invite_unlock_reader_text", with a fixed Chinese button text,
 * signEncodedClass, 0 as the numeric argument and the CONFIG group.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureInviteFriendReaderTextWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendReaderText> {
    public FeatureInviteFriendReaderTextWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "invite_unlock_reader_text", "免费得五章", signEncodedClass, 0, "邀请朋友解锁-阅读器里按钮文案", moai.feature.Groups.CONFIG);
    }

    /**
     * Has no body, so the 0 passed above is matched by zero mappings.
     */
    @Override
    protected void initializeIndex() {

    }
}
