package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "doddle_mode_need_member", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureDoddleModeNeedMemberWrapper; read it with Features.get(FeatureDoddleModeNeedMember::class.java).
 */
interface FeatureDoddleModeNeedMember : Feature
