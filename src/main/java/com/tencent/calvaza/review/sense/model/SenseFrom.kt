package com.tencent.calvaza.review.sense.model

/**
 * Where a sense page was opened from; from is sent as the page's source parameter.
 */
enum class SenseFrom(val from: String) {
    Review("review")
}
