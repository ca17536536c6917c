package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "MaxReadingTime", 200 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMaxReadingTimeWrapper; read it with Features.get(FeatureMaxReadingTime::class.java).
 */
interface FeatureMaxReadingTime : Feature
