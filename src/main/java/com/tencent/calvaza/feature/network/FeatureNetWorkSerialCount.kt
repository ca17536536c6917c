package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 * Int switch under the key "retrofit_serial_count", 30 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureNetWorkSerialCountWrapper; read it with Features.get(FeatureNetWorkSerialCount::class.java).
 */
interface FeatureNetWorkSerialCount : Feature
