package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean feature under the key "share_book_review_mp", false by default: key, default and values come from its
 * wrapper, moai.feature.FeatureShareBookReviewToMiniProgramWrapper; read it with Features.get(FeatureShareBookReviewToMiniProgram::class.java).
 */
interface FeatureShareBookReviewToMiniProgram : Feature
