package com.tencent.calvaza.review.model.domain

/**
 * Joined with its twin com.tencent.calvaza.review.domain.RangedReview: same range fields, and
 * parseRange/isRangeValidate come from RangeParseAction there (same "start-end" parsing, the end
 * exclusive; a single number marks a page review).
 */
typealias RangedReview = com.tencent.calvaza.review.domain.RangedReview
