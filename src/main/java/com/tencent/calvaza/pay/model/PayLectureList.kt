/*
 * Parses paid lectures from JSON "reviews" and stores them per book and user. setBookId and
 * setUserVid must be called before saving, because handleData and handleSaveListInfo skip their
 * work while either id is null.
 */
package com.tencent.calvaza.pay.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.lecture.model.LectureReviewService

class PayLectureList : IncrementalDataList<PayLecture>() {


    companion object {
        /**
         * The id includes bookId and the user vid, so each book and user pair keeps its own list
         * info.
         */
        fun generateListInfoId(bookId: String, mUserVid: String): String {
            return IncrementalDataList.generateListInfoId(PayLecture::class.java, PayLectureList::class.java, bookId, mUserVid)
        }
    }

    @set:JSONField(name = "reviews")
    @get:JSONField(name = "reviews")
    override var data: List<PayLecture>? = null

    override var updated: List<PayLecture>? = null
    private var mBookId: String? = null
    private var mUserVid: String? = null

    override fun handleUpdated(db: SQLiteDatabase, updated: List<PayLecture>): Boolean {
        return false
    }

    override fun handleData(db: SQLiteDatabase, datas: List<PayLecture>) {
        // An empty list returns without touching the stored rows.
        if (datas.isNotEmpty()) {
            val bookId = mBookId ?: return
            val userVid = mUserVid ?: return
            // The old bought review list for this book and user is deleted before rewriting, so
            // rows missing from the response are gone afterwards.
            WRKotlinService.of(LectureReviewService::class.java).delBuyReviewList(db, bookId, userVid)
            // Each lecture is stamped with its position and both ids; for example, three lectures
            // get idx 0, 1 and 2.
            datas.forEachIndexed { index, payLecture ->
                payLecture.idx = index
                payLecture.bookId = bookId
                payLecture.userVid = userVid
                payLecture.updateOrReplaceAll(db)
            }
        }
    }
    fun setBookId(bookId: String) {
        mBookId = bookId
    }

    fun setUserVid(userVid: String) {
        mUserVid = userVid
    }

    override fun handleSaveListInfo(db: SQLiteDatabase) {
        // Only a positive synckey is saved into this pair's list info.
        if (synckey > 0) {
            mBookId?.let { bookId ->
                mUserVid?.let { userVid ->
                    val list = WRKotlinService.of(ListInfoService::class.java).getListInfo(generateListInfoId(bookId, userVid))
                    list.synckey = synckey
                    list.updateOrReplace(db)
                }
            }
        }

    }
}
