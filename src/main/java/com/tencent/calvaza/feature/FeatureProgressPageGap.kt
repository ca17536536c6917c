package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "progress_page_gap", 3 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureProgressPageGapWrapper; read it with Features.get(FeatureProgressPageGap::class.java).
 */
interface FeatureProgressPageGap : Feature
