/*
 * A shelf entry built on Book that adds what the shelf list needs: search match data, reading and
 * update state, a pin rank, a paid flag for non-book entries and offline download state. List
 * diffing uses isSameItem to match entries by bookId and shelfType, and isSameContent to decide
 * whether a matched entry must be redrawn. cloneForDiff makes the snapshot that such comparisons
 * run against. compareTo gives a natural order by idx. The companion holds shelf type, search type
 * and priority codes, plus helpers for the displayed cover and the update badge.
 */
package com.tencent.calvaza.shelfservice.model

import com.alibaba.fastjson.annotation.JSONField
import com.qmuiteam.qmui.widget.section.QMUISection
import com.tencent.calvaza.book.isComicBook
import com.tencent.calvaza.book.isKBArticleBook
import com.tencent.calvaza.book.isMPArticleBook
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isSerialBook
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.serviceholder.ServiceHolder
import java.util.Date
import moai.storage.Domain

open class ShelfBook : Book(), Comparable<ShelfBook>, FinishReading, QMUISection.Model<ShelfBook> {

    var searchStart: Int = 0

    var searchEnd: Int = 0

    var searchType: Int = 0

    var searchPriority: Int = 0

    /**
     * The setter gets a different JVM name because the explicit setReadingFinished(Boolean) below
     * would otherwise clash with the generated setter of the same signature.
     */
    @set:JvmName("setReadingFinishedValue")
    var readingFinished: Boolean = false

    var chapterInfo: BookChapterInfo? = null

    var readingProgress: Int = 0

    open var isUpdate: Boolean = false

    /**
     * The JSON key is fixed to "isTop" for both reading and writing. The shelf comparator puts
     * higher values first.
     */
    @get:JSONField(name = "isTop")
    @set:JSONField(name = "isTop")
    var isTop: Int = 0

    open var readUpdateTime: Date ?= null

    open var idx: Long = 0

    var offlineReviewPercent: Int = 0

    var shelfType: Int = SHELF_TYPE_BOOK

    var uploadError: String ?= null

    var fromCache: Boolean = false

    var authorLatin: String ?= null

    var titleLatin: String ?= null

    var objectName: String ?= null

    open var archiveId: Int = 0

    /**
     * This is read from and written to offlineBook. With no offlineBook it reads 0 and writes are
     * dropped.
     */
    var downloadPercent: Int
        get() = offlineBook?.downloadPercent ?: 0
        set(downloadPercent) {
            offlineBook?.downloadPercent = downloadPercent
        }

    var offlineBook: OfflineBook ?= null
    var offlineLecture: OfflineLecture ?= null

    /**
     * This is the paid state for entries whose shelfType is not SHELF_TYPE_BOOK. Only setPaid
     * writes it.
     */
    private var shelfBookPaid: Boolean = false

    var lectureVidRank: LectureVidRank ?= null
    var lectureBookFirstShow: String = ""

    /**
     * Beyond what Book copies, isUpdate is taken over only when the source is also a ShelfBook.
     */
    override fun <T: Domain> cloneFrom(obj: T) {
        super.cloneFrom(obj)
        if (obj is ShelfBook) {
            val shelfBook = obj
            isUpdate = shelfBook.isUpdate
        }
    }

    override val isFinishReading: Boolean get() {
        return readingFinished
    }

    fun setReadingFinished(readingFinished: Boolean) {
        this.readingFinished = readingFinished
    }

    /**
     * A book entry counts as paid if either the book's paid flag or isChapterPaid is set. Lectures
     * and albums rely only on shelfBookPaid.
     */
    override fun isPaid(): Boolean {
        return if (shelfType == SHELF_TYPE_BOOK) {
            super.getPaid() || isChapterPaid
        } else {
            shelfBookPaid
        }
    }

    /**
     * Both flags are written so that isPaid sees the value whichever shelfType the entry has.
     */
    override fun setPaid(paid: Boolean) {
        super.setPaid(paid)
        shelfBookPaid = paid
    }

    /**
     * The copy is given its own clone of offlineBook, so the snapshot used by isSameContent holds
     * a separate offline object.
     */
    override fun cloneForDiff(): ShelfBook {
        val obj = this.clone() as ShelfBook
        val offlineBook = this.offlineBook
        if (offlineBook != null) {
            obj.offlineBook = offlineBook.clone()
        }
        return obj
    }

    /**
     * Entries sort by ascending idx. On a tie, older readUpdateTime comes first and a null time
     * counts as 0. For example, idx 3 against 5 gives -1, and equal idx with times 100 against
     * null gives 1.
     */
    override fun compareTo(another: ShelfBook): Int {
        return if (idx - another.idx == 0L) {
            val current = if (this.readUpdateTime != null) this.readUpdateTime?.getTime() ?: 0L else 0L
            val `object` = if (another.readUpdateTime != null) another.readUpdateTime?.getTime() ?: 0L else 0L
            if (current < `object`) {
                -1
            } else if (current == `object`) {
                0
            } else {
                1
            }
        } else if (idx - another.idx > 0) {
            1
        } else {
            -1
        }
    }

    /**
     * This compares only what changes the rendered row. The offline fields are compared
     * null-safely, so two entries without offline data match.
     */
    override fun isSameContent(other: ShelfBook): Boolean {
        return (other.type == this.type &&
                other.searchStart == this.searchStart &&
                other.searchEnd == this.searchEnd &&
                other.readingProgress == this.readingProgress &&
                ServiceHolder.bookHelper.isPreSell(other) == ServiceHolder.bookHelper.isPreSell(this) &&
                isShelfBookUpdated(other) == isShelfBookUpdated(this) &&
                other.isFinishReading == this.isFinishReading &&
                other.getSecret() == this.secret &&
                other.searchType == this.searchType &&
                other.searchPriority == this.searchPriority &&
                other.isTop == this.isTop &&
                other.downloadPercent == this.downloadPercent &&
                other.offlineBook?.type == this.offlineBook?.type &&
                other.offlineBook?.status == this.offlineBook?.status &&
                other.offlineLecture?.status == this.offlineLecture?.status
                )
    }

    /**
     * Identity includes shelfType, so a book and a lecture with the same bookId are distinct list
     * items.
     */
    override fun isSameItem(other: ShelfBook): Boolean {
        return other.bookId == this.bookId && other.shelfType == this.shelfType
    }

    companion object {
        /**
         * Value 2 is not defined among the shelf types.
         */
        const val SHELF_TYPE_BOOK = 0
        const val SHELF_TYPE_LECTURE = 1
        const val SHELF_TYPE_ALBUM = 3
        const val DEFAULT_UPLOAD_COVER = "https://cdn.example/app/assets/bookcover/book_cover_default_imported_eink.png"
        const val DEFAULT_UPLOAD_COVER_BASE = "https://cdn.example/app/assets/bookcover/book_cover_default_imported_"

        /**
         * These record which field a search hit matched in.
         */
        const val SEARCH_TYPE_NONE = 0
        const val SEARCH_TYPE_TITLE = 1
        const val SEARCH_TYPE_AUTHOR = 2

        /**
         * These rank search hits by whether they matched the original or the Latin form, and by
         * the position of the match.
         */
        const val SEARCH_PRIORITY_ORI = 0
        const val SEARCH_PRIORITY_LATIN = 1
        const val SEARCH_PRIORITY_ORI_MID = 2
        const val SEARCH_PRIORITY_LATIN_MID = 3

        /**
         * For uploaded books, a blank cover or any other default-cover variant sharing
         * DEFAULT_UPLOAD_COVER_BASE is replaced by DEFAULT_UPLOAD_COVER. Other covers are returned
         * unchanged.
         */
        fun getShelfCover(book: Book): String {
            var cover = book.cover
            if (isUpload(book)) {
                if (cover.isNullOrBlank()) {
                    return DEFAULT_UPLOAD_COVER
                }
                // Uploaded books showing any other default cover variant get the e-ink default
                if (cover != null && cover.startsWith(DEFAULT_UPLOAD_COVER_BASE) && cover != DEFAULT_UPLOAD_COVER) {
                    return DEFAULT_UPLOAD_COVER
                }
            }
            // Callers always get a non-null string; a missing cover on a non-uploaded book becomes
            // empty.
            if (cover == null) {
                cover = ""
            }
            return cover
        }

        /**
         * Story-feed, subscribe, collect and floating books report isUpdate directly. Other books
         * show as updated only when isUpdate is set, the book is not sold out, it is a serial,
         * article or comic book, and its reading is not finished. Lectures and albums use isUpdate
         * alone.
         */
        fun isShelfBookUpdated(shelfBook: ShelfBook): Boolean {
            return if (shelfBook.shelfType == ShelfBook.SHELF_TYPE_BOOK) {
                if (isStoryFeedBook(shelfBook) ||
                        isMpSubscribe(shelfBook) ||
                        isMpCollect(shelfBook) ||
                        isMpFloating(shelfBook)) {
                    shelfBook.isUpdate
                } else !isSoldOut(shelfBook) && (isSerialBook(shelfBook) || isMPArticleBook(shelfBook) || isKBArticleBook(shelfBook) || isComicBook(shelfBook)) && !shelfBook.isFinishReading && shelfBook.isUpdate
            } else {
                shelfBook.isUpdate
            }
        }
    }
}
