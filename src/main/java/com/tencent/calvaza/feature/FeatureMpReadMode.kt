package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean feature under the key "mpReadMode", false by default: key, default and values come from its
 * wrapper, moai.feature.FeatureMpReadModeWrapper; read it with Features.get(FeatureMpReadMode::class.java).
 */
interface FeatureMpReadMode : Feature
