/*
 * Incremental list of per-chapter like and review counts, read from a "chapters" JSON field. Each
 * entry is written as a Chapter row keyed by bookId and chapterUid, and then the list's synckey is
 * saved. Both writes need bookId to be set; without it nothing is stored.
 */
package com.tencent.calvaza.book.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.IncrementalDataList

class ChapterStatList : IncrementalDataList<ChapterStatList.ChapterStat>() {

    var bookId: String? = null

    @JSONField(name = "chapters")
    override fun setData(data: List<ChapterStat>?) {
        super.setData(data)
    }

    override fun handleUpdated(writableDatabase: SQLiteDatabase?, data: List<ChapterStat>?): Boolean {
        return false
    }

    override fun handleData(writableDatabase: SQLiteDatabase?, data: List<ChapterStat>) {
        bookId?.let {
            for (chapterStat in data) {
                // Entries whose chapterUid is 0 or less, such as one left at its default 0, are
                // skipped.
                if (chapterStat.chapterUid > 0) {
                    Chapter().apply {
                        bookId = it
                        chapterUid = chapterStat.chapterUid
                        likeCount = chapterStat.likeCount
                        reviewCount = chapterStat.reviewCount
                    }.updateOrReplace(writableDatabase)
                }
            }
        }
    }

    override fun handleSaveListInfo(writableDatabase: SQLiteDatabase?) {
        bookId?.let {
            // The id includes bookId, so each book keeps its own list-info record.
            val listId = generateListInfoId(it)
            // The existing list info is loaded, given this response's synckey and saved, so the
            // next request can continue from it.
            val chapterStatList = ReaderManager.getInstance().getListInfo(listId)
            chapterStatList.synckey = synckey
            chapterStatList.updateOrReplace(writableDatabase)
        }
    }

    companion object {
        fun generateListInfoId(bookId: String): String =
                IncrementalDataList.generateListInfoId(ChapterStat::class.java, ChapterStatList::class.java, bookId)
    }

    class ChapterStat {
        var chapterUid: Int = 0
        var likeCount: Int = 0
        var reviewCount: Int = 0
    }
}
