/*
 * Holds the ReviewItem list of a response; it starts empty and is never null.
 */
package com.tencent.calvaza.review.model.domain

import java.util.ArrayList

class ReviewItemsResult {
    var reviews: List<ReviewItem> = ArrayList<ReviewItem>()
}
