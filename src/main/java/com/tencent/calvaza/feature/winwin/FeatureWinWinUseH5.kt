package com.tencent.calvaza.feature.winwin

import moai.feature.Feature

/**
 * Boolean switch under the key "winwin_use_h5", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureWinWinUseH5Wrapper; read it with Features.get(FeatureWinWinUseH5::class.java).
 */
interface FeatureWinWinUseH5 : Feature
