/*
 * Similar-lecture list for one book, read from JSON and persisted by handleData: each item becomes
 * a Review row, and the collected reviews are attached to the book's BookExtra together with
 * promoteId. Its list info id is derived from bookId, so bookId must be set before the list is
 * stored.
 */
package com.tencent.calvaza.review.lecture.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.GlobalListInfo
import com.tencent.calvaza.modelComponent.networkDomain.IncrementalDataList

open class SimilarLectureList : GlobalListInfo<SimilarLectureList.Data>() {

    var bookId: String? = null
    var promoteId: String? = null

    /**
     * Server JSON uses the key items for this list.
     */
    @get:JSONField(name = "items")
    @set:JSONField(name = "items")
    override var data: List<Data>? = null
    override var updated: List<Data>? = null
    /**
     * Always computed from bookId, throwing if bookId is null; assigned values are discarded.
     */
    override var listInfoId: String?
        get() = SimilarLectureList.generateListInfoId(bookId!!)
        set(listInfoId) {}

    class Data {
        var reviewId: String? = null
        var lectureType: Int = 0
        var book: Book? = null
        var user: User? = null
        var title: String? = null
    }

    /**
     * Each review is written before it is added to the list, and the BookExtra is written last
     * with this page's reviews in item order.
     */
    override fun handleData(db: SQLiteDatabase, data: List<Data>) {
        val reviews: MutableList<Review?> = mutableListOf()
        data.forEach {
            val review = Review()
            review.reviewId = it.reviewId
            review.book = it.book
            review.title = it.title
            review.author = it.user
            review.updateOrReplaceAll(db)
            reviews.add(review)
        }
        val extra = BookExtra()
        extra.bookId = bookId
        extra.similarLectures = reviews
        extra.lecturePromoteId = promoteId
        extra.updateOrReplaceAll(db)
    }

    companion object {
        fun generateListInfoId(bookId: String) = IncrementalDataList.generateListInfoId(Data::class.java, SimilarLectureList::class.java, bookId)
    }

}
