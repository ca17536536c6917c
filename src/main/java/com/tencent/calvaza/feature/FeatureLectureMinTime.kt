package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "lecture_min_time", 60 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureLectureMinTimeWrapper; read it with Features.get(FeatureLectureMinTime::class.java).
 */
interface FeatureLectureMinTime : Feature
