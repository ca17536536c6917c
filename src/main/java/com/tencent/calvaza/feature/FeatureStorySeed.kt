package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "open story feed", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureStorySeedWrapper; read it with Features.get(FeatureStorySeed::class.java).
 */
interface FeatureStorySeed : Feature
