package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "read_time_exchange", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureReadTimeExchangeWrapper; read it with Features.get(FeatureReadTimeExchange::class.java).
 */
interface FeatureReadTimeExchange : Feature
