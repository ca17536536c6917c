package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "beta", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppUpgradeBetaWrapper; read it with Features.get(FeatureAppUpgradeBeta::class.java).
 */
interface FeatureAppUpgradeBeta : Feature
