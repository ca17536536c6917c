package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "invite_friend_to_wechat_timeline", false by default: key, default and values come from
 * its wrapper, moai.feature.InviteFriendToWechatTimeLineWrapper; read it with Features.get(InviteFriendToWechatTimeLine::class.java).
 */
interface InviteFriendToWechatTimeLine : Feature
