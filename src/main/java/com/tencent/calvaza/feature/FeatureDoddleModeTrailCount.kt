package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "doddle_mode_trail_count", 3 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureDoddleModeTrailCountWrapper; read it with Features.get(FeatureDoddleModeTrailCount::class.java).
 */
interface FeatureDoddleModeTrailCount : Feature
