package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "logcat_line", 2000 by default: key, default and values come from
 * its wrapper, moai.feature.LogcatLineFeatureWrapper; read it with Features.get(LogcatLineFeature::class.java).
 */
interface LogcatLineFeature : Feature
