package com.tencent.calvaza.lecture

import moai.feature.Feature

/**
 * Int feature under the key "lectureAutoPlay", Integer.MAX_VALUE by default: key, default and values come from its
 * wrapper, moai.feature.FeatureLectureAutoPlayWrapper; read it with Features.get(FeatureLectureAutoPlay::class.java).
 */
interface FeatureLectureAutoPlay : Feature
