package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean feature under the key "share_profile_mp", true by default: key, default and values come from its
 * wrapper, moai.feature.FeatureShareProfileToMiniProgramWrapper; read it with Features.get(FeatureShareProfileToMiniProgram::class.java).
 */
interface FeatureShareProfileToMiniProgram : Feature
