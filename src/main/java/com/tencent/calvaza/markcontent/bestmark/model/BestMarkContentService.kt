/*
 * Serves a book's highlighted bookmarks by fetching them over the network, writing them to the
 * database and reading them back. The raw endpoints come from the injected
 * BaseBestMarkContentService through delegation, and the public methods wrap them. Each sync reads
 * the stored non-negative sync key of its list and calls the endpoint with it. It then attaches
 * bookId, and chapterUid for chapters, to the response and lets the list object write itself
 * through handleResponse. Reads run the companion's SQL and turn each row's comma-separated user
 * ids into users.
 */
package com.tencent.calvaza.markcontent.bestmark.model

import android.util.Log

import com.google.common.base.Splitter
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.BestMarkContentInfo
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog

import moai.rx.TransformerShareTo

import rx.Observable

class BestMarkContentService constructor(impl: BaseBestMarkContentService) : CalvaZaKotlinService(),
        BaseBestMarkContentService by impl {

    /**
     * Stores the summary in a new BookExtra for the book and emits true. Any network or write
     * error is logged and turned into false, so subscribers never receive an error here.
     */
    fun getBestMarkInfo(bookId: String): Observable<Boolean> {
        return GetBestMarkInfo(bookId)
                .map {
                    val bookExtra = BookExtra()
                    bookExtra.bookId = bookId
                    bookExtra.bestMarkContentInfo = it
                    bookExtra.updateOrReplace(writableDatabase)
                    return@map true
                }
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "getBestMarkInfo failed", it)
                    return@onErrorReturn false
                }
                .compose(TransformerShareTo(("getBestMarkInfo," + bookId)))

    }

    /**
     * Runs when subscribed and returns only rows with bit 1 of intergrateAttr set. A null cursor
     * or no matching rows gives an empty list.
     */
    fun getBestBookMarksFromDB(bookId: String): Observable<List<BestMarkContent>> {
        return Observable.fromCallable {
            val cursor = readableDatabase.rawQuery(sqlQueryBestMarkContent, arrayOf(bookId))
            val listBestBookMarks = mutableListOf<BestMarkContent>()
            cursor?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val bestBookMark = BestMarkContent()
                        bestBookMark.convertFrom(cursor)
                        listBestBookMarks.add(bestBookMark)
                        // The realUsers column holds comma-separated user ids, and each id is
                        // looked up separately.
                        val users = getBestMarkContentUsersByIds(cursor.getString(cursor.getColumnIndex("BestMarkContent_realUsers")))
                        bestBookMark.users = users
                    } while (cursor.moveToNext())
                }
            }
            return@fromCallable listBestBookMarks as List<BestMarkContent>
        }
    }

    /**
     * Unlike the whole-book query, this one ignores intergrateAttr, so rows written by the
     * whole-book sync also match. chapter is bound as text.
     */
    fun getChapterBestBookMarksFromDB(bookId: String, chapter: Int): Observable<List<BestMarkContent>> {
        return Observable.fromCallable {
            val cursor = readableDatabase.rawQuery(sqlQueryChapterBestMarkContent, arrayOf(bookId, chapter.toString()))
            val listBestBookMarks = mutableListOf<BestMarkContent>()
            cursor?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val bestBookMark = BestMarkContent()
                        bestBookMark.convertFrom(cursor)
                        listBestBookMarks.add(bestBookMark)
                        val users = getBestMarkContentUsersByIds(cursor.getString(cursor.getColumnIndex("BestMarkContent_realUsers")))
                        bestBookMark.users = users
                    } while (cursor.moveToNext())
                }
            }
            return@fromCallable listBestBookMarks as List<BestMarkContent>
        }
    }


    /**
     * Always starts at index 0 and emits whatever handleResponse returns after writing.
     */
    fun synBestBookMarks(bookId: String): Observable<Boolean> {
        return LoadBestBookMarks(bookId, 0)
                .map {
                    it.handleResponse(writableDatabase)
                }
                .compose(TransformerShareTo("synBestBookMarks," + bookId + ",0"))

    }


    /**
     * Has no onErrorReturn, so a failed request reaches the subscriber as an error.
     */
    fun synChapterBestBookMarks(bookId: String, chapterUid: String): Observable<Boolean> {
        return LoadChapterBestBookMarks(bookId, chapterUid)
                .map {
                    it.handleResponse(writableDatabase)
                }

    }

    /**
     * If the stored key is 0, synckey 0 and maxIdx 0 are sent whatever maxIdx was passed. If the
     * stored key is 300, the given maxIdx is kept. Each request asks for at most
     * LOAD_LIST_COUNT_AT_ONCE items.
     */
    private fun LoadBestBookMarks(bookId: String, maxIdx: Int): Observable<BestBookMarkList> {
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(BestBookMarkList.generateListInfoId(bookId))
                .flatMap {
                    var syncKey = it
                    var orderedIdx = maxIdx
                    if (syncKey <= 0) {
                        // 第一次同步
                        syncKey = 0
                        orderedIdx = 0
                    }
                    return@flatMap LoadBestBookMarks(bookId, syncKey, orderedIdx, LOAD_LIST_COUNT_AT_ONCE)
                }
                .map {
                    // The response lacks bookId, so it is set here before handleResponse, which
                    // depends on it.
                    it.bookId = bookId
                    return@map it
                }

    }

    private fun LoadChapterBestBookMarks(bookId: String, chapterUid: String): Observable<ChapterBestBookMarkList> {
        return WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(ChapterBestBookMarkList.generateListInfoId(bookId, chapterUid))
                .flatMap {
                    // Chapter lists send the stored sync key unchanged and no paging index.
                    return@flatMap SynChapterBestBookMarks(bookId, chapterUid, it)
                }
                .map {
                    it.bookId = bookId
                    it.chapterUid = chapterUid
                    return@map it
                }
                .compose(TransformerShareTo("LoadChapterBestBookMarks,$bookId,$chapterUid"))
    }

    /**
     * Removes both the whole-book rows and the chapter rows of the book.
     */
    fun deleteAllBestMarkContent(bookId: String) {
        writableDatabase.execSQL(sqlDeleteAllBestMarkContent, arrayOf(bookId))
    }

    /**
     * Null or blank input gives an empty list. Empty pieces are skipped and ids with no stored
     * user are dropped, so "12,,34" looks up 12 and 34. A non-numeric piece makes Integer.parseInt
     * throw.
     */
    private fun getBestMarkContentUsersByIds(usersIdsString: String?): MutableList<User> {
        return if (usersIdsString != null && !usersIdsString.isBlank()) {
            Splitter.on(",")
                    .split(usersIdsString)
                    .filter {
                        !it.isBlank()
                    }
                    .map {
                        WRKotlinService.of(UserService::class.java).getUserById(Integer.parseInt(it))
                    }
                    .filterNotNull()
                    .toMutableList()
        } else {
            mutableListOf()
        }
    }

    /**
     * Counts the same rows that sqlQueryBestMarkContent selects and returns 0 when the cursor is
     * null or empty.
     */
    private fun getBestBookMarksCount(bookId: String): Int {
        var bestBookMarksCount = 0
        readableDatabase.rawQuery(sqlQueryBestMarkContentCount, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                bestBookMarksCount = it.getInt(0)
            }
        }
        return bestBookMarksCount
    }

    companion object {
        const val LOAD_LIST_COUNT_AT_ONCE = 500
        /**
         * Selects every BestMarkContent field for one book, keeping only rows where bit 1 of
         * intergrateAttr is set.
         */
        private val sqlQueryBestMarkContent = StringBuilder().apply {
            append("SELECT ")
            append(BestMarkContent.getAllQueryFields())
            append(" FROM ")
            append("BestMarkContent")
            append(" WHERE ")
            append("BestMarkContent.bookId")
            append(" = ? ")
            append(" AND ")
            append("BestMarkContent.intergrateAttr")
            append(" & ")
            append(1)
            append(" > 0")
        }.toString()

        private val sqlQueryChapterBestMarkContent = StringBuilder().apply {
            append("SELECT ")
            append(BestMarkContent.getAllQueryFields())
            append(" FROM ")
            append("BestMarkContent")
            append(" WHERE ")
            append("BestMarkContent.bookId")
            append(" = ? ")
            append(" AND ")
            append("BestMarkContent.chapterUid")
            append(" = ? ")
        }.toString()

        private const val sqlQueryBestMarkContentCount = "SELECT COUNT(*)  FROM BestMarkContent WHERE BestMarkContent.bookId = ?  AND BestMarkContent.intergrateAttr & 1 > 0"
        private const val sqlDeleteAllBestMarkContent = "DELETE FROM BestMarkContent WHERE BestMarkContent.bookId = ? "
    }
}
