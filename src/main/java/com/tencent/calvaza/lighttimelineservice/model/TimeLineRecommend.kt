/*
 * Applies a timeline recommendation response. The review part is handed to
 * RecommendReviewItem.handleResponse, and a non-empty user list becomes one user-type
 * LineRecommend row. That row lists the ids of the users that were saved, together with the tips
 * of every entry. It is given a create time just before the latest friend review, saved to the
 * database and then stored in the LightTimeLineService line recommend cache.
 */
package com.tencent.calvaza.lighttimelineservice.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.lighttimelineservice.domain.UserAndTips
import com.tencent.calvaza.network.WRKotlinService
import java.util.ArrayList

class TimeLineRecommend {
    var reviewItem: RecommendReviewItem? = null
    var userItem: List<UserAndTips>? = null

    fun handleResponse(db: SQLiteDatabase) {
        this.reviewItem?.let { recommendReviewItem: RecommendReviewItem -> recommendReviewItem.handleResponse(db) }
        this.userItem?.let { list: List<UserAndTips> ->
            if (!list.isEmpty()) {
                val strList = ArrayList<String>()
                val tipsList = ArrayList<String>()
                // Entries with a null user still add their tips, so tipsList can be longer than
                // strList and the two lists do not line up by index.
                for (userAndTips in list) {
                    val user = userAndTips.user
                    if (user != null) {
                        user.updateOrReplace(db)
                        strList.add(user.id.toString())
                    }
                    tipsList.add(userAndTips.tips)
                }
                // Only a non-null result is used, and only to set the create time.
                val lastSortReview = WRKotlinService.of(LightTimeLineService::class.java).getFriendTimelineReviewInOrder("", 2)
                val newLineRecommend = WRKotlinService.of(LightTimeLineService::class.java).deleteLocalAndGetNewLineRecommend(LightTimeLineService.LINE_RECOMMEND_ITEM_TYPE_FOR_USER)
                newLineRecommend.setUsers(strList)
                newLineRecommend.setItemType(LightTimeLineService.LINE_RECOMMEND_ITEM_TYPE_FOR_USER)
                newLineRecommend.setTips(tipsList)
                // Place the recommendation just before the latest friend review
                lastSortReview?.let { sortReview ->
                    val sortTime = LightTimeLineService.getSortTime(sortReview)
                    // The time becomes one unit earlier, so a sort time of 1000 gives a create
                    // time of 999. When no review is found, the row keeps the create time it
                    // already had.
                    sortTime.setTime(sortTime.getTime() - 1)
                    newLineRecommend.setCreateTime(sortTime)
                }
                newLineRecommend.updateOrReplaceAll(db)
                // The cache is set only after the row has been written to the database.
                WRKotlinService.of(LightTimeLineService::class.java).setLineRecommendCache(LightTimeLineService.LINE_RECOMMEND_ITEM_TYPE_FOR_USER, newLineRecommend)
            }
        }
    }
}
