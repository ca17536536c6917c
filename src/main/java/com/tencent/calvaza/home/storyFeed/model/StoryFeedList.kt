/*
 * Extends the review-and-meta list into a feed page that also carries a session id, a KK-like flag
 * and a message. After the base class stores the reviews, its hooks record each review's page and
 * position, stamp each meta with the page's session and KK cursor, and save the synckey and
 * cursor. The KK-like flag picks which list info record and which key-value store are written, so
 * the two feed kinds never overwrite each other.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.generate.KVStoryFeedList
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.domain.ReviewItem

import kotlin.jvm.JvmStatic

class StoryFeedList : StoryReviewAndMetaList() {
    var sid: Long = 0
    var isKKLike: Boolean = false
    var msg: String = ""

    /**
     * nextPage is read once, so the whole batch shares one page; a review with a null id is
     * skipped but still uses up its index, so with three items and a null middle id only indices 0
     * and 2 are recorded.
     */
    override fun handleData(db: SQLiteDatabase, data: List<ReviewItem>) {
        super.handleData(db, data)
        val nextPage = StoryFeedService.nextPage()
        data.forEachIndexed { index, reviewItem ->
            reviewItem.reviewId?.let {
                StoryFeedService.setPageAndIndex(it, nextPage, index)
            }
        }
    }

    /**
     * Metas match reviews by position, so meta i takes data[i]'s review id; if data is null, no
     * meta is stamped or saved.
     */
    override fun handleMeta(db: SQLiteDatabase) {
        metas?.forEachIndexed { i, meta ->
            data?.let {
                val reviewId = it[i]
                if (reviewId != null) {
                    meta.reviewId = reviewId.reviewId
                    meta.sid = sid
                    meta.kkSearchId = kkSearchId
                    meta.kkOffset = kkOffset
                    meta.updateOrReplace(db)
                    if (meta.hints.isBlank()) {
                        reviewId.reviewId
                    }
                }
            }
        }
    }

    /**
     * The list info id comes from isKKLike. The key-value store receives the sid, kkExpand,
     * kkSearchId and kkOffset, plus the current time as kkSetTimestamp.
     */
    override fun handleSaveListInfo(db: SQLiteDatabase) {
        val listInfoService = WRKotlinService.of(ListInfoService::class.java)
        val listInfo = listInfoService.getListInfo(StoryFeedList.generateListInfoId(isKKLike)).also {
            it.synckey = synckey
        }
        listInfo.updateOrReplace(db)
        //更新 SID/ kkSearchId / kkOffset / lastFetchTime
        KVDomain.use(KVStoryFeedList(isKKLike)) { domain: KVStoryFeedList, batch: SimpleWriteBatch ->
            domain.sid = sid
            domain.kkExpand = kkExpand
            domain.kkSearchId = kkSearchId
            domain.kkOffset = kkOffset
            domain.kkSetTimestamp = System.currentTimeMillis()
            domain.update(batch)
        }
    }

    companion object {

        /**
         * JvmStatic lets Java callers use this id without going through the companion.
         */
        @JvmStatic
        fun generateListInfoId(isKKLike: Boolean): String {
            return IncrementalDataList.generateListInfoId(ReviewItem::class.java,
                    StoryFeedList::class.java, isKKLike)
        }
    }
}
