/*
 * Lecture review page for one book that, on top of ReviewList persistence, records each lecturer's
 * rank and the review-to-lecture index mapping, and tracks a sync version in the book's list info.
 * handleResponse updates that list info before the base handling runs, and saveReviewList writes
 * LectureVidRank and LectureReviewSort rows before delegating to the base save. clearAll removes
 * this book's lecture reviews through LectureReviewService.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.LectureReviewSort
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.review.model.ReviewList
import com.tencent.calvaza.review.model.domain.ReviewItem

class TopLectureReviewList: ReviewList() {
    var bookId: String? = null
    /**
     * Order matters: a lecturer's position in this list is stored as its rank.
     */
    var lecturers: List<Lecturer> = emptyList()
    class Lecturer {
        var userVid: String = ""
        var finished: Int = 0
        var totalCount: Int = 0
        var discount: Int = 0
        var autobuy: Boolean = false
        var soldoutTotalCount: Int = 0
        var limitedFree: Boolean = false
    }

    /** The lecture review items of this page, in the order the server sent them. */
    val lectureList: List<ReviewItem>?
        get() = data

    override fun getReviewListAttr(): Int = 8192

    /**
     * Nothing is deleted when bookId is null.
     */
    override fun clearAll(db: SQLiteDatabase) {
        val bookId = this.bookId
        if (bookId != null) {
            WRKotlinService.of(LectureReviewService::class.java).deleteLectureReviewsByBookId(bookId)
        }
    }

    /**
     * Only a positive syncver touches list info; bookId must be non-null then, since
     * generateListInfoId asserts it.
     */
    override fun handleResponse(db: SQLiteDatabase): Boolean {
        if (syncver > 0) {
            WRKotlinService.of<ListInfoService>(ListInfoService::class.java)
                    .getListInfo(TopLectureReviewList.generateListInfoId(bookId)).apply {
                // Clear-all is set only when the stored version differs: stored 3 with response 5
                // gives true, stored 5 with response 5 gives false.
                isClearAll = this@TopLectureReviewList.syncver > 0 && this.syncver != this@TopLectureReviewList.syncver
                this.syncver = this@TopLectureReviewList.syncver
                this.updateOrReplace(db)
            }
        }
        return super.handleResponse(db)
    }

    override fun saveReviewList(reviews: List<ReviewItem>, reviewListAttr: Int,
                                reviewList: ReviewList, db: SQLiteDatabase): Boolean {
        // Lecturer ranks are skipped when bookId is null or empty, while the review mapping below
        // still runs. Example: the second lecturer gets rank 1.
        if (!bookId.isNullOrEmpty()) {
            lecturers.forEachIndexed { index, lecturer ->  
                LectureVidRank().apply {
                    bookId = this@TopLectureReviewList.bookId
                    vid = lecturer.userVid
                    rank = index
                    finished = lecturer.finished
                    totalCount = lecturer.totalCount
                    soldoutTotalCount = lecturer.soldoutTotalCount
                    discount = lecturer.discount
                    autoBuy = lecturer.autobuy
                    limitFree = lecturer.limitedFree
                    updateOrReplace(db)
                }
            }
        }
        // 额外存一份 reviewId - lectureIdx - bookId - userVid 的对应关系
        reviews.filter {
            // Only items with an id, a defined lectureType and an attached review are mapped, so
            // the author lookup below has a review to read.
            !it.reviewId.isNullOrEmpty() && it.lectureType != ReviewItem.UNDEFIND && it.review != null
        }.forEach { 
            LectureReviewSort().apply { 
                reviewId = it.reviewId
                lectureIdx = it.lectureIdx
                bookId = this@TopLectureReviewList.bookId
                userVid = it.review!!.author.userVid
                updateOrReplace(db)
            }
        }
        return super.saveReviewList(reviews, reviewListAttr, reviewList, db)
    }

    companion object {
        @JvmStatic
        fun generateListInfoId(bookId: String?) = IncrementalDataList.generateListInfoId(ReviewItem::class.java, TopLectureReviewList::class.java, bookId!!)
    }
}
