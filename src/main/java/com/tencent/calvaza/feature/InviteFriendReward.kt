package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "invite_friend_reward", 3 by default: key, default and values come from
 * its wrapper, moai.feature.InviteFriendRewardWrapper; read it with Features.get(InviteFriendReward::class.java).
 */
interface InviteFriendReward : Feature
