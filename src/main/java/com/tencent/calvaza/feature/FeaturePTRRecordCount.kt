package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "Player_Tracing_Record_Count", 20 by default: key, default and values come from
 * its wrapper, moai.feature.FeaturePTRRecordCountWrapper; read it with Features.get(FeaturePTRRecordCount::class.java).
 */
interface FeaturePTRRecordCount : Feature
