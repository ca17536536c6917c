/*
 * Keeps per-level rating counts and the user's own rating string. Level ties each rating title to
 * a star value and a star range. The companion object converts a title to stars with ratingToStar
 * and stars back to a level with starToLevel.
 */
package com.tencent.calvaza.model.customize

class RatingDetail {
    var good: Long = 0
    var fair: Long = 0
    var poor: Long = 0
    var myRating: String = ""
    var recent: Long = 0
    var title: String = ""

    enum class Level(val title: String,
                     val star: Int,
                     val range: IntRange) {
        /**
         * The ranges GOOD 80..100, FAIR 60..79 and POOR 1..59 divide star scores, while TOTAL
         * stands for the sum of all levels with star 0.
         */
        GOOD("good", 100, 80..100), FAIR("fair", 60, 60..79), POOR("poor", 20, 1..59), TOTAL("total", 0, 0..0);

        fun displayTitle(): String = when (this) {
            GOOD -> "推荐"
            FAIR -> "一般"
            POOR -> "不行"
            TOTAL -> "全部"
        }

        fun displayTitleForLecture(): String = when (this) {
            GOOD -> "推荐"
            FAIR -> "一般"
            POOR -> "不行"
            TOTAL -> "全部"
        }
    }

    /**
     * The sum leaves out recent, so TOTAL counts only good, fair and poor.
     */
    fun allLevelRatingCount(): Long = good + fair + poor

    fun ratingCount(level: Level): Long = when (level) {
        Level.GOOD -> good
        Level.FAIR -> fair
        Level.POOR -> poor
        Level.TOTAL -> allLevelRatingCount()
    }

    override fun toString(): String {
        return "{good:$good,poor:$poor,fair:$fair,recent:$recent}"
    }

    /**
     * The copy takes every field except title, so the clone's title is always "".
     */
    fun clone(): RatingDetail {
        val copy = RatingDetail()
        copy.good = good
        copy.fair = fair
        copy.poor = poor
        copy.recent = recent
        copy.myRating = myRating
        return copy
    }

    companion object {
        fun getLevelTitle(level: Level): String {
            return level.displayTitle()
        }

        fun getLevelTitleForLecture(level: Level): String {
            return level.displayTitleForLecture()
        }

        /**
         * Matches on the title string, so "good" gives 100 and "poor" gives 20. Null, "total" or
         * any other string gives null.
         */
        fun ratingToStar(rating: String?): Int? = when (rating) {
            Level.GOOD.title -> Level.GOOD.star
            Level.FAIR.title -> Level.FAIR.star
            Level.POOR.title -> Level.POOR.star
            else -> null
        }

        /**
         * FAIR's range is never tested, so any star that is not 0 and falls outside 80..100 and
         * 1..59 becomes FAIR. For example, 70, 150 and -5 all return FAIR.
         */
        fun starToLevel(star: Int): Level? {
            return if (star in Level.GOOD.range) {
                Level.GOOD
            } else if (star in Level.POOR.range) {
                Level.POOR
            } else if (star == 0) {
                null
            } else {
                Level.FAIR
            }
        }
    }
}
