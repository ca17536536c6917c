package com.tencent.calvaza.model.customizeDomain

class RatingDetail {
    var five: Double = 0.toDouble()
    var four: Double = 0.toDouble()
    var one: Double = 0.toDouble()
    var three: Double = 0.toDouble()
    var two: Double = 0.toDouble()

    /**
     * Sums all five buckets as Double. For example, 1+2+3+4+5 gives 15.0.
     */
    val ratingCount: Double
        get() = one + two + three + four + five

    // Index counts down from five stars: 1 -> four, 2 -> three, 3 -> two, 4 -> one, otherwise five
    fun getRatingValue(i: Int): Double {
        return when (i) {
            1 -> this.four
            2 -> this.three
            3 -> this.two
            4 -> this.one
            else -> this.five
        }
    }
}
