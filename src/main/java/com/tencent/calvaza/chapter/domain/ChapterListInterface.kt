/*
 * Describes a chapter-list sync response: chapters added, updated or removed, paging, sync keys,
 * prices and paid state for one book. handleResponse applies it against a SQLiteDatabase, and
 * hasUpdate tells callers whether to refresh. The clearAll JSON field maps to isClearAll through
 * the getter and setter annotations.
 */
package com.tencent.calvaza.chapter.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter

interface ChapterListInterface {

    var synckey: Long

    var data: List<Chapter>?

    var totalCount: Int

    var chapters: List<Chapter>?

    var updated: List<Chapter>?

    var book: Book?

    var removed: List<String>?

    var chapterUpdateTime: Long

    /**
     * Per-chapter prices, each pairing a chapterUid with a Float price.
     */
    var price: List<ChapterPrice>?

    var hasMore: Boolean

    var bookId: String?

    @get:JSONField(name = "clearAll")
    @set:JSONField(name = "clearAll")
    var isClearAll: Boolean

    var syncver: Long

    var listInfoId: String?

    var soldOut: Int

    var paid: String?

    var isChapterPaidChanged: Boolean?

    fun isContentEmpty(): Boolean

    /**
     * 对 ChapterListInterface 的数据进行相应处理
     */
    fun handleResponse(db: SQLiteDatabase): Boolean

    /**
     * 返回刷新列表的时候是否处理有更新，影响到是否要通知上层刷新
     */
    fun hasUpdate(): Boolean
}
