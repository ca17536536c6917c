package com.tencent.calvaza.feature.winwin

import moai.feature.Feature

/**
 * Int switch under the key "winwinGiftMaxReceive", 2 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureWinWinMaxReceiveWrapper; read it with Features.get(FeatureWinWinMaxReceive::class.java).
 */
interface FeatureWinWinMaxReceive : Feature
