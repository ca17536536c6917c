package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "pen_mode_debug", false by default: key, default and values come from
 * its wrapper, moai.feature.FeaturePenModeDebugWrapper; read it with Features.get(FeaturePenModeDebug::class.java).
 */
interface FeaturePenModeDebug : Feature
