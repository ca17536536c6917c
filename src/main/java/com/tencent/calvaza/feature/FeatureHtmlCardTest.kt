package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "HTML_CARD_TEST", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureHtmlCardTestWrapper; read it with Features.get(FeatureHtmlCardTest::class.java).
 */
interface FeatureHtmlCardTest : Feature
