/*
 * Defines the string setting keyed "invite_unlock_dialog_lecture_text". Its text is the same as
 * the book dialog wrapper's, and it takes 0 as the numeric argument and the CONFIG group.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureInviteFriendDialogLectureTextWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.invitefriend.FeatureInviteFriendDialogLectureText> {
    public FeatureInviteFriendDialogLectureTextWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "invite_unlock_dialog_lecture_text", "分享得章节", signEncodedClass, 0, "邀请朋友解锁讲书-对话框里按钮文案", moai.feature.Groups.CONFIG);
    }

    /**
     * Has no body, so this wrapper registers no mapIndex entries.
     */
    @Override
    protected void initializeIndex() {

    }
}
