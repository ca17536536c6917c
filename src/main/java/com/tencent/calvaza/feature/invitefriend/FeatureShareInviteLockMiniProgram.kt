package com.tencent.calvaza.feature.invitefriend

import moai.feature.Feature

/**
 * Boolean feature under the key "share_invite_lock_mp", false by default: key, default and values come from its
 * wrapper, moai.feature.FeatureShareInviteLockMiniProgramWrapper; read it with Features.get(FeatureShareInviteLockMiniProgram::class.java).
 */
interface FeatureShareInviteLockMiniProgram : Feature
