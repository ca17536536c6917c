package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "MaxReadingTimeInPad", 500 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMaxReadingTimeInPadWrapper; read it with Features.get(FeatureMaxReadingTimeInPad::class.java).
 */
interface FeatureMaxReadingTimeInPad : Feature
