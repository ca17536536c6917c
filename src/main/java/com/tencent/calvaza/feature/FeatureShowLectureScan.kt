package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "lecture_show_scan", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureShowLectureScanWrapper; read it with Features.get(FeatureShowLectureScan::class.java).
 */
interface FeatureShowLectureScan : Feature
