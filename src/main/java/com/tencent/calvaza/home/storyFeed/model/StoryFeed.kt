/*
 * One entry of a story feed list, either a review item or a refresh item, told apart by type.
 */
package com.tencent.calvaza.home.storyFeed.model

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.review.model.ReviewWithExtra

@StabilityInferred(parameters = 0)
class StoryFeed {
    var type: Int = TYPE_NORMAL
    var review: ReviewWithExtra? = null
    var continuousReadInfo: StoryContinuousReadInfo? = null

    fun isNormal(): Boolean {
        // An entry of the normal type with no review is not treated as normal.
        return type == TYPE_NORMAL && review != null
    }

    fun isRefreshItem(): Boolean {
        return type == TYPE_REFRESH
    }

    companion object {
        /**
         * 数据项
         */
        val TYPE_NORMAL = 0

        /**
         * 刷新型
         */
        val TYPE_REFRESH = 1
    }
}
