package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int feature under the key "share_mp_type", 0 by default: key, default and values come from its
 * wrapper, moai.feature.FeatureShareMpTypeWrapper; read it with Features.get(FeatureShareMpType::class.java).
 */
interface FeatureShareMpType : Feature
