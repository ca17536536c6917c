package com.tencent.calvaza.feature.invitefriend

import moai.feature.Feature

/**
 * String feature under the key "invite_unlock_reader_text", "免费得五章" by default: key, default and values come from its
 * wrapper, moai.feature.FeatureInviteFriendReaderTextWrapper; read it with Features.get(FeatureInviteFriendReaderText::class.java).
 */
interface FeatureInviteFriendReaderText : Feature
