/*
 * Keeps one user's audio reviews and saves the list's sync state. On save, the list's synckey and
 * totalCount are copied into the ReaderManager list info record keyed by the user's vid, which is
 * then written to the given database.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class UserAudioReviewList : ReviewList() {
    var userVid: String? = null

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // With no userVid set, nothing is saved.
        userVid?.let {
            ReaderManager.getInstance().getListInfo(generateListInfoId(it)).apply {
                synckey = this@UserAudioReviewList.synckey
                totalCount = this@UserAudioReviewList.totalCount
                updateOrReplace(db)
            }
        }
    }

    override fun getReviewListAttr(): Int {
        return 2
    }

    companion object {
        /**
         * The id combines ReviewItem, this class and the vid, so each user gets a separate record.
         */
        fun generateListInfoId(userVid: String): String {
            return IncrementalDataList.generateListInfoId(
                ReviewItem::class.java,
                UserAudioReviewList::class.java,
                userVid
            )
        }
    }
}
