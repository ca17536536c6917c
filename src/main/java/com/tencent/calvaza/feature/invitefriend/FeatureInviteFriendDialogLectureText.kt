package com.tencent.calvaza.feature.invitefriend

import moai.feature.Feature

/**
 * String feature under the key "invite_unlock_dialog_lecture_text", "分享得章节" by default: key, default and values come from its
 * wrapper, moai.feature.FeatureInviteFriendDialogLectureTextWrapper; read it with Features.get(FeatureInviteFriendDialogLectureText::class.java).
 */
interface FeatureInviteFriendDialogLectureText : Feature
