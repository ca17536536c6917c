package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int feature under the key "reactNativeCrashLimit", 2 by default: key, default and values come from its
 * wrapper, moai.feature.FeatureReactCrashLimitWrapper; read it with Features.get(FeatureReactCrashLimit::class.java).
 */
interface FeatureReactCrashLimit : Feature
