/*
 * Wraps one book's chapter data in a single object that serves both as a GlobalListInfo page and
 * as a ChapterListInterface. Its chapters, data and updated views share one backing list. The copy
 * constructor turns any ChapterListInterface into this type, and ChapterInfoList relies on that.
 */
package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.chapter.domain.ChapterPrice
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.util.tryIgnore

class ChapterList : GlobalListInfo<Chapter>, ChapterListInterface {

    override var data: List<Chapter>? = null
    override var book: Book? = null
    override var bookId: String? = null
    override var paid: String? = null
    override var price: List<ChapterPrice>? = null
    override var soldOut = 0

    /**
     * 用于标记chapter的付费状态是否改变
     */
    override var isChapterPaidChanged: Boolean? = false
    override var chapterUpdateTime: Long = 0

    /**
     * chapters, data and updated all read and write this same list.
     */
    override var chapters: List<Chapter>?
        get() = data
        set(value) {
            this.data = value
        }

    override var updated: List<Chapter>?
        get() = data
        set(value) {
            this.data = value
        }

    constructor()

    /**
     * Copies every field from another ChapterListInterface. chapters, data and updated all write
     * the same backing list, so the last assignment, updated, decides what is kept when the source
     * returns different lists. Each GlobalListInfo field is copied in its own tryIgnore block.
     */
    constructor(chapterInfoList: ChapterListInterface) {
        bookId = chapterInfoList.bookId
        paid = chapterInfoList.paid
        price = chapterInfoList.price
        soldOut = chapterInfoList.soldOut

        book = chapterInfoList.book
        // A null flag in the source becomes false.
        isChapterPaidChanged = chapterInfoList.isChapterPaidChanged ?: false

        // ChapterListInterface
        chapters = chapterInfoList.chapters
        data = chapterInfoList.data
        updated = chapterInfoList.updated
        chapterUpdateTime = chapterInfoList.chapterUpdateTime

        // GlobalListInfo
        tryIgnore { hasMore = chapterInfoList.hasMore }
        tryIgnore { isClearAll = chapterInfoList.isClearAll }
        tryIgnore { listInfoId = chapterInfoList.listInfoId }
        tryIgnore { removed = chapterInfoList.removed }
        tryIgnore { synckey = chapterInfoList.synckey }
        tryIgnore { syncver = chapterInfoList.syncver }
        tryIgnore { totalCount = chapterInfoList.totalCount }

    }

    /**
     * True when any of updated (the shared list), removed or paid is non-empty. For example, no
     * chapters and no removals but paid "1-3" still counts as an update.
     */
    override fun hasUpdate(): Boolean {
        return !(updated.isNullOrEmpty() && removed.isNullOrEmpty() && paid.isNullOrEmpty())
    }
}
