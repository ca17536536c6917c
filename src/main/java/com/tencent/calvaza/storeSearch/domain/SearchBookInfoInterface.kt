/*
 * Declares the contract for one store-search result. It holds the wrapped SearchBook, its position
 * and counters, and content details such as BookContentInfo, RecordInfo or MpContentInfo, each of
 * which may be null. Implementations are filled from a SuggestBook through setBookInfo or from a
 * StoreBookInfo through convertFrom. saveStoreBookInfo writes the result to a SQLite database and
 * takes a function that maps a store book id to its BookLectureExtra.
 */
package com.tencent.calvaza.storeSearch.domain

import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.customize.LectureInfo
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.customize.SuggestBook
import com.tencent.calvaza.model.domain.BookLectureExtra
import com.tencent.calvaza.store.domain.BookContentInfo
import com.tencent.calvaza.store.domain.MpContentInfo
import com.tencent.calvaza.store.domain.RecordInfo

/**
 * 书城搜索的CompatBookinfo
 */
interface SearchBookInfoInterface {
    var searchIdx: Int
    var bookInfo: SearchBook
    var seq: Int
    var bookContentInfo: BookContentInfo?
    var recordInfo: RecordInfo?
    var mpContentInfo: MpContentInfo?
    var commentCount: Int
    var likeCount: Int
    var riseCount: Int
    var subscribeCount: Int
    var reason: String?
    var reading: Int
    var bestMark: String?
    var keyword: String
    /**
     * These are declared as a getter and setter pair instead of a property: the getter may return
     * null, but the setter accepts only non-null ids.
     */
    fun getwBookId(): String?
    fun setwBookId(wBookId: String)
    var type: Int
    var scope: Int
    var scopeCount: Int
    var readingCount: Int
    var titleMatch: Boolean
    var listenCount: Int
    var lectureInfo: LectureInfo?

    /**
     * 是否为播客
     */
    fun isLectureBook(): Boolean


    /**
     *  是否为听书
     */
    fun isAudioNovel(): Boolean


    /**
     *  是否为有声书
     */
    fun isNormalLecture(): Boolean


    /**
     *  是否为公众号文章
     */
    fun isMpArticle(): Boolean


    val storeBookId: String


    fun setBookInfo(book: SuggestBook)

    fun convertFrom(bookInfo: StoreBookInfo)

    fun saveStoreBookInfo(database: SQLiteDatabase, getBookLectureExtraByStoreBookId: (String) -> BookLectureExtra)
}
