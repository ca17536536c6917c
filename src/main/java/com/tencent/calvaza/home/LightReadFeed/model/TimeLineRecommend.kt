/*
 * Persists one recommendation block. A recommended review is handed to RecommendReviewItem. A user
 * list is saved user by user and merged into a single LineRecommend of the user item type, which
 * replaces the local one and is put into LightTimeLineService's cache.
 */
package com.tencent.calvaza.home.LightReadFeed.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService.Companion.LINE_RECOMMEND_ITEM_TYPE_FOR_USER
import com.tencent.calvaza.home.LightReadFeed.model.LightTimeLineService.Companion.getSortTime
import com.tencent.calvaza.network.WRKotlinService.Companion.of

class TimeLineRecommend {
    var userItem: List<UserAndTips>? = null
    var reviewItem: RecommendReviewItem? = null

    fun handleResponse(db: SQLiteDatabase) {
        reviewItem?.handleResponse(db)
        userItem?.let {
            if (it.isEmpty()) {
                return
            }
            var userIds =  mutableListOf<String>()
            var tipses = mutableListOf<String>()
            for (item in it) {
                item.user?.let { user ->
                    user.updateOrReplace(db)
                    userIds.add(user.id.toString())
                }
                // Tips are added even when the user is null, so tipses can be longer than userIds
                // and their indexes may not line up.
                tipses.add(item.tips)
            }
            val lastReview = of(LightTimeLineService::class.java).getFriendTimelineReviewInOrder("", 2)
            val lineRecommend = of(LightTimeLineService::class.java).deleteLocalAndGetNewLineRecommend(LINE_RECOMMEND_ITEM_TYPE_FOR_USER)
            lineRecommend.users = userIds
            lineRecommend.itemType = LINE_RECOMMEND_ITEM_TYPE_FOR_USER
            lineRecommend.tips = tipses
            // When a review is found, createTime becomes that review's sort time minus one, so
            // 1000 becomes 999 and the row sorts just before it.
            if (lastReview != null) {
                var createTime = getSortTime(lastReview)
                createTime.time = createTime.time - 1
                lineRecommend.createTime = createTime;
            }
            lineRecommend.updateOrReplaceAll(db)
            of(LightTimeLineService::class.java).setLineRecommendCache(LINE_RECOMMEND_ITEM_TYPE_FOR_USER, lineRecommend)
        }
    }
}
