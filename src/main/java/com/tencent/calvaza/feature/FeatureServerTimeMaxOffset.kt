package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "server_time_max_offset", 600 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureServerTimeMaxOffsetWrapper; read it with Features.get(FeatureServerTimeMaxOffset::class.java).
 */
interface FeatureServerTimeMaxOffset : Feature
