package com.tencent.calvaza.review.model.domain

/**
 * Joined with its twin com.tencent.calvaza.review.domain.ReviewListResult (same fields: totalCount,
 * reviewList, isNewData, isDataChanged, isNetworkError, and the same two error factories), so the
 * review list service and the callers of either name share one class.
 */
typealias ReviewListResult = com.tencent.calvaza.review.domain.ReviewListResult
