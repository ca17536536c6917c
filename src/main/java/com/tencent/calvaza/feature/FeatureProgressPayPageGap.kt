package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "progress_pay_page_gap", 3 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureProgressPayPageGapWrapper; read it with Features.get(FeatureProgressPayPageGap::class.java).
 */
interface FeatureProgressPayPageGap : Feature
