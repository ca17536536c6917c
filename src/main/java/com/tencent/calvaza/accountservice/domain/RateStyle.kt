/*
 * Maps a book's rating score to a title and cover image using parallel lists read from JSON under
 * the fastjson names score, title, cover and largeCover. scores is scanned in order, and the first
 * threshold the rating reaches picks the index into titles and covers. The lists therefore work as
 * thresholds only when sorted highest first. Title and index lookups return nothing when
 * ratingCount is below minRatingCount, which defaults to 500.
 */
package com.tencent.calvaza.accountservice.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.customize.RatingDetail

class RateStyle : RateStyleInterface {
    @JSONField(name = "score")
    override var scores: List<Int> = emptyList()

    @JSONField(name = "title")
    override var titles: List<String> = emptyList()

    @JSONField(name = "cover")
    override var covers: List<String> = emptyList()

    @JSONField(name = "largeCover")
    override var largeCovers: List<String> = emptyList()

    override var minRatingCount: Int = 500
        get() = field

    override var synckey: Long = 0


    constructor()

    /**
     * The copy shares the same list references as the source.
     */
    constructor(rateStyleInterface: RateStyleInterface) : this() {
        scores = rateStyleInterface.scores
        titles = rateStyleInterface.titles
        covers = rateStyleInterface.covers
        largeCovers = rateStyleInterface.largeCovers
        minRatingCount = rateStyleInterface.minRatingCount
        synckey = rateStyleInterface.synckey
    }

    override fun isNewRatingPotential(ratingDetail: RatingDetail?): Boolean {
        return ratingDetail?.title == "神作潜力"
    }

    /**
     * A detail with the fixed title gets GOD_COVER first; unlike ratingTitle, this ignores
     * minRatingCount.
     */
    override fun ratingCover(rating: Int, ratingDetail: RatingDetail?): String {
        if (isNewRatingPotential(ratingDetail)) {
            return GOD_COVER
        }
        val index = ratingIndex(rating)
        if (index >= 0) {
            // getOrNull gives an empty string when covers is shorter than scores.
            return covers.getOrNull(index) ?: ""
        }
        return ""
    }

    override fun ratingIndex(rating: Int, ratingCount: Long): Int {
        if (ratingCount < minRatingCount) {
            return -1
        }
        return ratingIndex(rating)
    }

    override fun ratingTitle(rating: Int, ratingCount: Long): String {
        if (ratingCount < minRatingCount) {
            return ""
        }
        val index = ratingIndex(rating)
        if (index >= 0) {
            return titles.getOrNull(index) ?: ""
        }
        return ""
    }

    private fun ratingIndex(rating: Int): Int {
        for ((index, ite) in scores.withIndex()) {
            // For example, scores [90, 80, 60] and rating 85 returns 1, while rating 50 returns
            // -1.
            if (rating >= ite) {
                return index
            }
        }
        return -1
    }

    companion object {
        const val GOD_COVER = "https://assets.example/app/assets/einkbookinfo/new_rating_870.png"
        const val GOD_LARGE_COVER = "https://assets.example/app/assets/einkbookinfo/new_rating_large_870.png"
    }
}
