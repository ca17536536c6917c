/*
 * Ties a topic review list to its own stored list info. When saved, it copies its synckey, hasMore
 * flag and total count into the ListInfo row keyed by its topic. The same key is built by the list
 * service when it loads.
 */
package com.tencent.calvaza.review.topic.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class TopicReviewList : ReviewList() {

    var topic: String? = null

    override fun getReviewListAttr(): Int {
        return 512
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // The return inside apply is non-local because apply is inline, so a blank topic ends
        // handleSaveListInfo without writing anything.
        topic?.apply {
            if (this.isBlank()) {
                return
            }
            val listId = generateListInfoId(this)
            val listInfoService = WRKotlinService.of(ListInfoService::class.java)
            // Inside apply, this is the ListInfo, so the labelled this is needed to read the
            // list's own paging fields before updateOrReplace stores them.
            listInfoService.getListInfo(listId).apply {
                this.synckey = this@TopicReviewList.synckey
                this.hasMore = this@TopicReviewList.hasMore
                this.totalCount = this@TopicReviewList.totalCount
                this.updateOrReplace(db)
            }
        }
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(topic: String): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java, TopicReviewList::class.java, topic)
        }
    }
}
