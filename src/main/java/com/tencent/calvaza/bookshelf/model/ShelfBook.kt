/*
 * Represents a book as it appears on the shelf, adding reading progress, search-match fields,
 * offline download state and lecture ranking on top of Book. Natural ordering is by idx and then
 * by readUpdateTime. cloneForDiff, isSameItem and isSameContent let a list differ compare a
 * snapshot with the live object. Items match on bookId plus shelfType, and their content matches
 * when every field the shelf displays agrees. Paid state depends on shelfType: type 0 derives it
 * from Book, and other types use the flag recorded by setPaid.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.shelfservice.model.FinishReading
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.model.domain.OfflineLecture
import java.util.Date

open class ShelfBook : Book(), Comparable<ShelfBook>, FinishReading, com.qmuiteam.qmui.widget.section.b_2.a<ShelfBook> {

    open var archiveId: Int = 0
    var authorLatin: String? = null
    var chapterInfo: BookChapterInfo? = null
    /**
     * The value lives on offlineBook. Without one, reads give 0 and writes are dropped.
     */
    var downloadPercent: Int
        get() {
            return offlineBook?.downloadPercent ?: 0
        }
        set(value) {
            offlineBook?.downloadPercent = value
        }
    open var idx: Long = 0
    var isUpdate = false
    var lectureBookFirstShow: String = ""
    var lectureVidRank: LectureVidRank? = null
    open var readUpdateTime: Date? = null
    var readingFinished = false
    var readingProgress: Int = 0
    var offlineBook: OfflineBook? = null
    var offlineLecture: OfflineLecture? = null

    var searchEnd: Int = 0
    var searchPriority: Int = 0

    var searchStart: Int = 0
    var searchType: Int = 0

    var shelfType = 0

    override val isFinishReading: Boolean
        get() = readingFinished

    private var shelfBookPaid: Boolean = false
    var titleLatin: String? = null

    /**
     * For shelfType 0 the result is Book's own paid flag or isChapterPaid. Any other shelfType
     * returns only the flag stored by setPaid.
     */
    override fun isPaid(): Boolean = if (shelfType == 0) super.getPaid() || this.isChapterPaid
    else shelfBookPaid
    /**
     * Property form of isPaid(). It is renamed for the JVM so its getter does not clash with the
     * function of the same name.
     */
    val isPaid: Boolean @JvmName("isPaidProperty") get() = isPaid()

    override fun setPaid(paid: Boolean) {
        // Both flags are written, so isPaid answers correctly whichever shelfType the object has.
        super.setPaid(paid)
        shelfBookPaid = paid
    }

    override fun cloneForDiff(): ShelfBook {
        // offlineBook and lectureVidRank are swapped for their own clones, and the review id lists
        // are copied into new lists, so later edits to this object do not show up in the snapshot.
        val clonedShelfBook = clone() as ShelfBook
        if (offlineBook != null) {
            clonedShelfBook.offlineBook = offlineBook!!.clone()
        }
        lectureVidRank?.apply {
            val rank = this.clone()
            clonedShelfBook.lectureVidRank = rank
            // A null id list becomes an empty list in the copy.
            clonedShelfBook.lectureVidRank?.setDownloadReviewIds(this.downloadReviewIds?.toMutableList() ?: emptyList())
            clonedShelfBook.lectureVidRank?.setDownloadingReviewIds(this.downloadingReviewIds?.toMutableList() ?: emptyList())
        }
        return clonedShelfBook
    }

    override fun compareTo(another: ShelfBook): Int {
        // Books sort ascending by idx, so idx 5 against 3 gives 1. With equal idx, the earlier
        // readUpdateTime comes first, and a null time counts as 0, so a book never read sorts
        // ahead.
        val deltaIdx = idx - another.idx
        return if (deltaIdx != 0L) if (deltaIdx > 0) 1 else -1
        else {
            var time1 = 0L
            if (readUpdateTime != null) {
                time1 = readUpdateTime!!.time
            }
            var time2 = 0L
            if (another.readUpdateTime != null) {
                time2 = another.readUpdateTime!!.time
            }
            if (time1 < time2) {
                -1
            } else if (time1 == time2) {
                0
            } else {
                1
            }
        }
    }

    override fun isSameItem(other: ShelfBook): Boolean {
        // The same book under two different shelfType values counts as two separate items.
        return other.bookId == bookId && other.shelfType == shelfType
    }

    override fun isSameContent(other: ShelfBook): Boolean {
        // Any differing field marks the item as changed. Offline and lecture fields compare equal
        // when both sides are null.
        return other.type == type
                && other.searchStart == searchStart
                && other.searchEnd == searchEnd
                && other.readingProgress == readingProgress
                && BookHelper.isPreSell(other) == BookHelper.isPreSell(this)
                && BookHelper.isShelfBookUpdated(other) == BookHelper.isShelfBookUpdated(this)
                && other.isFinishReading == isFinishReading
                && other.secret == secret
                && other.searchType == searchType
                && other.searchPriority == searchPriority
                // the book currently being played is never treated as unchanged
                && (!(other.shelfType == 1 && AudioPlayService.getCurrentAudioItem()?.bookId == bookId))
                && other.downloadPercent == downloadPercent
                && other.offlineBook?.type == offlineBook?.type
                && other.offlineBook?.status == offlineBook?.status
                && other.offlineLecture?.status == offlineLecture?.status
                && other.lectureVidRank?.vid == lectureVidRank?.vid
                && other.lectureVidRank?.offlineStatus == lectureVidRank?.offlineStatus
    }

    companion object {

        /**
         * Values held in searchPriority.
         */
        const val SEARCH_PRIORITY_LATIN = 1
        const val SEARCH_PRIORITY_LATIN_MID = 3
        const val SEARCH_PRIORITY_ORI = 0
        const val SEARCH_PRIORITY_ORI_MID = 2

        /**
         * Values held in searchType.
         */
        const val SEARCH_TYPE_AUTHOR = 2
        const val SEARCH_TYPE_NONE = 0
        const val SEARCH_TYPE_TITLE = 1
    }
}
