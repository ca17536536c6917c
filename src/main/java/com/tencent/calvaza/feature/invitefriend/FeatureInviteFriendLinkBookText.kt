package com.tencent.calvaza.feature.invitefriend

import moai.feature.Feature

/**
 * String feature under the key "invite_unlock_link_book_text", "username邀请你一起来免费阅读" by default: key, default and values come from its
 * wrapper, moai.feature.FeatureInviteFriendLinkBookTextWrapper; read it with Features.get(FeatureInviteFriendLinkBookText::class.java).
 */
interface FeatureInviteFriendLinkBookText : Feature
