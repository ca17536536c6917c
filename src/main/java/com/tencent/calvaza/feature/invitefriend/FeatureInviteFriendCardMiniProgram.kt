package com.tencent.calvaza.feature.invitefriend

import moai.feature.Feature

/**
 * Boolean switch under the key "invite_friend_card_mp", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureInviteFriendCardMiniProgramWrapper; read it with Features.get(FeatureInviteFriendCardMiniProgram::class.java).
 */
interface FeatureInviteFriendCardMiniProgram : Feature
