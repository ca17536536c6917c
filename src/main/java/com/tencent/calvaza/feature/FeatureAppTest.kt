package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "logic_test", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAppTestWrapper; read it with Features.get(FeatureAppTest::class.java).
 */
interface FeatureAppTest : Feature
