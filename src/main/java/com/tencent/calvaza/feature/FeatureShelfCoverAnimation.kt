package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "shelf_open_animation", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShelfCoverAnimationWrapper; read it with Features.get(FeatureShelfCoverAnimation::class.java).
 */
interface FeatureShelfCoverAnimation : Feature
