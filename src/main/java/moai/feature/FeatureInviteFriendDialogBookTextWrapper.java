/*
 * Defines the string setting keyed "invite_unlock_dialog_book_text". The superclass receives a
 * fixed button text, signEncodedClass, 0 as its numeric argument and the CONFIG group.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureInviteFriendDialogBookTextWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendDialogBookText> {
    public FeatureInviteFriendDialogBookTextWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "invite_unlock_dialog_book_text", "分享得章节", signEncodedClass, 0, "邀请朋友解锁章节-对话框里按钮文案", moai.feature.Groups.CONFIG);
    }

    /**
     * Left empty, so no index mappings are made, which fits the 0 passed above.
     */
    @Override
    protected void initializeIndex() {

    }
}
