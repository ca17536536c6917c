/*
 * Declares RefReview as a ReviewContent subtype with no members of its own.
 */
package com.tencent.calvaza.review.model.domain

class RefReview: ReviewContent()
