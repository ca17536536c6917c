/*
 * Contract for rating styles. It declares four parallel lists bound to fastjson names on both
 * getter and setter, a minimum rating count, a sync key, and lookups from a rating to an index, a
 * title and a cover.
 */
package com.tencent.calvaza.accountservice.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.model.customize.RatingDetail

interface RateStyleInterface {
    @get:JSONField(name = "score")
    @set:JSONField(name = "score")
    var scores:List<Int>

    @get:JSONField(name = "title")
    @set:JSONField(name = "title")
    var titles:List<String>

    @get:JSONField(name = "cover")
    @set:JSONField(name = "cover")
    var covers:List<String>

    @get:JSONField(name = "largeCover")
    @set:JSONField(name = "largeCover")
    var largeCovers:List<String>
    var minRatingCount:Int

    var synckey:Long

    fun ratingIndex(rating: Int, ratingCount: Long):Int

    fun ratingTitle(rating:Int, ratingCount: Long):String

    fun ratingCover(rating: Int, ratingDetail:RatingDetail?):String

    fun isNewRatingPotential(ratingDetail: RatingDetail?):Boolean
}
