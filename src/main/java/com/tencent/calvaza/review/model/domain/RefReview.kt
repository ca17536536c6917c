package com.tencent.calvaza.review.model.domain

import com.tencent.calvaza.kvDomain.customize.ReviewContent

/**
 * Adds no members of its own. It has the same shape as ReviewContent but is a separate type.
 */
class RefReview: ReviewContent()
