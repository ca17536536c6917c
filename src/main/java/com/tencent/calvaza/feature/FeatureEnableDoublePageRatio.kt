package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "enable_double_page_ratio", "1.33" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureEnableDoublePageRatioWrapper; read it with Features.get(FeatureEnableDoublePageRatio::class.java).
 */
interface FeatureEnableDoublePageRatio : Feature
