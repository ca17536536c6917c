@file:JvmName("RatingButtonsViewKt")

package com.tencent.calvaza.reader.container.pageview.coverpage

// Counts from 10000 up are shown in ten-thousands, with one decimal unless it is zero
fun parseRatingCount(ratingCount: Long): Pair<String, String> {
    return if (ratingCount >= 10000) {
        // Example: 12345 / 1000 rounds to 12, giving "(1.2" and ")"; 20000 gives "(2" and ")".
        // Below 10000 the closing parenthesis sits in the first string.
        val countString1 = Math.round(ratingCount / 1000f)
        val countString = if (countString1 % 10 == 0) {
            "${countString1 / 10}"
        } else {
            "${countString1 / 10f}"
        }
        "($countString" to ")"
    } else if (ratingCount > 0) {
        "($ratingCount)" to ""
    } else "" to ""
}
