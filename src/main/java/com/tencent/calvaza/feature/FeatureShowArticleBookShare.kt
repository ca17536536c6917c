package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "showArticleShare", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShowArticleBookShareWrapper; read it with Features.get(FeatureShowArticleBookShare::class.java).
 */
interface FeatureShowArticleBookShare : Feature
