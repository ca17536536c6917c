package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "activity_page_animation_freq", 7 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureActivityCardAnimationFreqWrapper; read it with Features.get(FeatureActivityCardAnimationFreq::class.java).
 */
interface FeatureActivityCardAnimationFreq : Feature
