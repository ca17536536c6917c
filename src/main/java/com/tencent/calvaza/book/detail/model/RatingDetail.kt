/*
 * Holds one count per star level, stored as Double, with their sum as ratingCount.
 */
package com.tencent.calvaza.book.detail.model

/*
 {
 "five": 3802,
 "four": 511,
 "one": 26,
 "three": 356,
 "two": 95
 }
 */
class RatingDetail {
    var one = 0.0
    var two = 0.0
    var three = 0.0
    var four = 0.0
    var five = 0.0
    val ratingCount: Double
        get() = one + two + three + four + five

    /**
     * Reads highest star first: index 0 gives five and 4 gives one, and any other value also gives
     * five.
     */
    fun getRatingValue(i: Int): Double {
        when (i) {
            1 -> return four
            2 -> return three
            3 -> return two
            4 -> return one
            else -> return five
        }
    }
}
