package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "min_enlarge_width", 300 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMinEnlargeWidthWrapper; read it with Features.get(FeatureMinEnlargeWidth::class.java).
 */
interface FeatureMinEnlargeWidth : Feature
