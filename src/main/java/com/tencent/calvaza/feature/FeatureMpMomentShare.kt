package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean feature under the key "story_mp_share_to_moment", false by default: key, default and values come from its
 * wrapper, moai.feature.FeatureMpMomentShareWrapper; read it with Features.get(FeatureMpMomentShare::class.java).
 */
interface FeatureMpMomentShare : Feature
