package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "lecture_max_time", 3600 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureLectureMaxTimeWrapper; read it with Features.get(FeatureLectureMaxTime::class.java).
 */
interface FeatureLectureMaxTime : Feature
