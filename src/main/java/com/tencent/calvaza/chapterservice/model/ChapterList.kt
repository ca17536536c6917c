package com.tencent.calvaza.chapterservice.model

import com.tencent.calvaza.chapter.domain.ChapterListInterface
import com.tencent.calvaza.chapter.domain.ChapterPrice
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.util.tryIgnore

class ChapterList : GlobalListInfo<Chapter>, ChapterListInterface {

    private var data: List<Chapter>? = null
    private var book: Book? = null
    private var bookId: String? = null
    private var paid: String? = null
    private var price: List<ChapterPrice?>? = null
    private var soldOut = 0

    /**
     * 用于标记chapter的付费状态是否改变
     */
    private var isChapterPaidChanged: Boolean? = false
    private var chapterUpdateTime: Long = 0

    constructor()

    /**
     * Copies every field from another ChapterListInterface into a fresh ChapterList.
     */
    constructor(chapterInfoList: ChapterListInterface) {
        bookId = chapterInfoList.getBookId()
        paid = chapterInfoList.getPaid()
        price = chapterInfoList.getPrice()
        soldOut = chapterInfoList.getSoldOut()

        book = chapterInfoList.getBook()
        // A null flag from the source is stored as false.
        isChapterPaidChanged = chapterInfoList.isChapterPaidChanged() ?: false

        // ChapterListInterface
        chapters = chapterInfoList.getChapters()
        data = chapterInfoList.getData()
        updated = chapterInfoList.getUpdated()
        chapterUpdateTime = chapterInfoList.getChapterUpdateTime()

        // GlobalListInfo
        tryIgnore { hasMore = chapterInfoList.getHasMore() }
        tryIgnore { isClearAll = chapterInfoList.isClearAll() }
        tryIgnore { listInfoId = chapterInfoList.getListInfoId() }
        tryIgnore { removed = chapterInfoList.getRemoved() }
        tryIgnore { synckey = chapterInfoList.getSynckey() }
        tryIgnore { syncver = chapterInfoList.getSyncver() }
        tryIgnore { totalCount = chapterInfoList.getTotalCount() }

    }

    override fun getBook(): Book? {
        return book
    }

    override fun getBookId(): String? {
        return bookId
    }

    override fun getChapterUpdateTime(): Long {
        return chapterUpdateTime
    }

    /**
     * getChapters, getData and getUpdated all return this same list.
     */
    override fun getChapters(): List<Chapter>? {
        return data
    }

    override fun getData(): List<Chapter>? {
        return data
    }

    override fun getPaid(): String? {
        return paid
    }

    override fun getPrice(): List<ChapterPrice?>? {
        return price
    }

    override fun getSoldOut(): Int {
        return soldOut
    }

    override fun getUpdated(): List<Chapter>? {
        return data
    }

    /**
     * True when any of updated, removed or paid is non-empty. False only when all three are null
     * or empty.
     */
    override fun hasUpdate(): Boolean {
        return !(updated.isNullOrEmpty() && removed.isNullOrEmpty() && paid.isNullOrEmpty())
    }

    override fun isChapterPaidChanged(): Boolean? {
        return isChapterPaidChanged
    }

    override fun setBook(book: Book?) {
        this.book = book
    }

    override fun setBookId(bookId: String?) {
        this.bookId = bookId
    }

    override fun setChapterPaidChanged(isChapterPaidChanged: Boolean?) {
        this.isChapterPaidChanged = isChapterPaidChanged
    }

    override fun setChapterUpdateTime(chapterUpdateTime: Long) {
        this.chapterUpdateTime = chapterUpdateTime
    }

    override fun setChapters(value: List<Chapter>?) {
        this.data = value
    }

    override fun setData(data: List<Chapter>?) {
        this.data = data
    }

    override fun setPaid(paid: String?) {
        this.paid = paid
    }

    override fun setPrice(price: List<ChapterPrice?>?) {
        this.price = price
    }

    override fun setSoldOut(soldOut: Int) {
        this.soldOut = soldOut
    }

    override fun setUpdated(value: List<Chapter>?) {
        this.data = value
    }
}
