package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "Player_Tracing_Can_Report", false by default: key, default and values come from
 * its wrapper, moai.feature.FeaturePTRCanReportWrapper; read it with Features.get(FeaturePTRCanReport::class.java).
 */
interface FeaturePTRCanReport : Feature
