package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "enable_double_page_screen_size", "7.8" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureEnableDoublePageScreenSizeWrapper; read it with Features.get(FeatureEnableDoublePageScreenSize::class.java).
 */
interface FeatureEnableDoublePageScreenSize : Feature
