package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 * Int switch under the key "black_timeout", 60 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureHttpBlackTimeWrapper; read it with Features.get(FeatureHttpBlackTime::class.java).
 */
interface FeatureHttpBlackTime : Feature
