package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "reading_fund_can_show", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureReadFunShowWrapper; read it with Features.get(FeatureReadFunShow::class.java).
 */
interface FeatureReadFunShow : Feature
