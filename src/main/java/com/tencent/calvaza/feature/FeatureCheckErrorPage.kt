package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "checkErrorPage", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureCheckErrorPageWrapper; read it with Features.get(FeatureCheckErrorPage::class.java).
 */
interface FeatureCheckErrorPage : Feature
