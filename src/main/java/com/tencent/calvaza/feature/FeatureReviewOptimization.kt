package com.tencent.calvaza.feature

import com.tencent.calvaza.model.domain.Review
import moai.feature.Feature

/**
 * How review lists are handled; its wrapper moai.feature.FeatureReviewOptimizationWrapper maps the
 * stored value to ReviewOptimizationImp.ReviewOptimizationOn/Off.
 */
interface FeatureReviewOptimization : Feature {
    /** Records how long saving [reviews] took ([totalTime] ms) for the timing report. */
    fun logTime(reviews: List<Review>, totalTime: Long)
}
