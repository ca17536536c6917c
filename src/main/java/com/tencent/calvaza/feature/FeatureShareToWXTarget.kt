package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "winwin_can_send_timeline", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShareToWXTargetWrapper; read it with Features.get(FeatureShareToWXTarget::class.java).
 */
interface FeatureShareToWXTarget : Feature
