package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "launch_protect", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppLaunchProtectWrapper; read it with Features.get(FeatureAppLaunchProtect::class.java).
 */
interface FeatureAppLaunchProtect : Feature
