package com.tencent.calvaza.feature.invitefriend

import moai.feature.Feature

/**
 * String feature under the key "invite_unlock_dialog_book_text", "分享得章节" by default: key, default and values come from its
 * wrapper, moai.feature.FeatureInviteFriendDialogBookTextWrapper; read it with Features.get(FeatureInviteFriendDialogBookText::class.java).
 */
interface FeatureInviteFriendDialogBookText : Feature
