package com.tencent.weread.reviewlistservice.model

/**
 * Marker interface with no members of its own.
 */
interface BaseReviewListService
