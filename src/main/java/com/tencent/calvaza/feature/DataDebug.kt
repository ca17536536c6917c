package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "data_debug_model", false by default: key, default and values come from
 * its wrapper, moai.feature.DataDebugWrapper; read it with Features.get(DataDebug::class.java).
 */
interface DataDebug : Feature
