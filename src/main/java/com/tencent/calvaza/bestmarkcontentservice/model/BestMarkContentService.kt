/*
 * Syncs best-mark contents for a whole book or one chapter from the server and keeps them in the
 * local BestMarkContent table. The sync methods read the stored synckey through ListInfoService,
 * call the endpoint through impl, copy bookId (and chapterUid) into the returned list, and then
 * let that list write itself to writableDatabase through handleResponse. The read methods query
 * the table when subscribed and attach users resolved through the replaceable getUserById hook.
 * getBestMarkInfo fetches a summary, stores it in a BookExtra row and reports success as a Boolean
 * instead of an error.
 */
package com.tencent.calvaza.bestmarkcontentservice.model

import android.util.Log

import com.google.common.base.Splitter
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.BestMarkContentInfo
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.model.NoteMode
import com.tencent.calvaza.noteservice.model.needResetTranslateSynckey
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import moai.rx.TransformerShareTo

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

/**
 * Network calls are delegated to impl, while readableDatabase and writableDatabase come from
 * CalvaZaKotlinService.
 */
class BestMarkContentService constructor(private val impl: BaseBestMarkContentService) :
        CalvaZaKotlinService(), BaseBestMarkContentService {

    private fun LoadBestBookMarks(
            bookId: String, maxIdx: Int): Observable<BestBookMarkList> {
        val listInfoId = BestBookMarkList.generateListInfoId(bookId)
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(listInfoId)
                .flatMap {
                    val book: Book? = ServiceHolder.bookService().getBook(bookId)
                    val forceSync = it.needResetTranslateSynckey(book, NoteMode.BESTMARK)
                    // A forced reset or a stored key of zero or below both become 0. For example,
                    // a stored key of 1200 with no reset is sent as 1200, and a stored key of 0 is
                    // sent as 0.
                    val synckey = if (forceSync || it <= 0) 0L else it
                    // maxIdx is only passed on for an incremental request; a request with synckey
                    // 0 always asks from index 0.
                    val maxIndex = if (synckey <= 0) 0 else maxIdx

                    // a forced resync replaces the whole local list
                    LoadBestBookMarks(bookId, synckey, maxIndex, LOAD_LIST_COUNT_AT_ONCE)
                            .doOnNext { list ->
                                list.isClearAll = list.isClearAll || forceSync
                            }
                }.map {
                    // The list methods read bookId, so it is filled in here from the request
                    // rather than taken from the response.
                    it.bookId = bookId
                    it
                }
    }

    private fun LoadChapterBestBookMarks(bookId: String,
                                         chapterUid: String): Observable<ChapterBestBookMarkList> {
        val listInfoId = ChapterBestBookMarkList.generateListInfoId(bookId, chapterUid)
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(listInfoId)
                .flatMap {
                    // Unlike the whole-book load, the stored synckey is passed on unchanged here,
                    // with no forced reset check.
                    SynChapterBestBookMarks(bookId, chapterUid, it)
                }
                .map {
                    // ChapterBestBookMarkList skips its list-info lookup and its clear check when
                    // bookId or chapterUid is null, so both are set here.
                    it.bookId = bookId
                    it.chapterUid = chapterUid
                    it
                }
                .compose(TransformerShareTo("LoadChapterBestBookMarks,$bookId,$chapterUid"))
    }

    /**
     * Counts only rows whose intergrateAttr has bit 1 set, the same filter as
     * sqlQueryBestMarkContent, and returns 0 when the cursor is null or empty.
     */
    private fun getBestBookMarksCount(bookId: String): Int {
        var bestMarksCount = 0
        readableDatabase.rawQuery(sqlQueryBestMarkContentCount, arrayOf(bookId)).use {
            if (it?.let { it.moveToFirst() } == true) {
                bestMarksCount = it.getInt(0)
            }
        }
        return bestMarksCount
    }

    /**
     * Takes a comma-separated id string. Null or blank input gives an empty list, and empty pieces
     * are skipped, so "3,,7" looks up 3 and 7. Ids for which getUserById returns null are dropped.
     */
    private fun getBestMarkContentUsersByIds(ids: String?): List<User> {
        if (ids.isNullOrBlank()) {
            return arrayListOf()
        }

        val idStrings: Iterable<String> = Splitter.on(",").split(ids).filter { it.isNotBlank() }
        return idStrings.mapNotNull {
            // toInt throws NumberFormatException for a piece that is not a plain integer, and this
            // fails the enclosing Observable.
            getUserById(it.toInt())
        }
    }

    fun deleteAllBestMarkContent(bookId: String) {
        writableDatabase.execSQL(sqlDeleteAllBestMarkContent, arrayOf(bookId))
    }

    /**
     * The query runs only on subscription. Only rows with intergrateAttr bit 1 set are read.
     */
    fun getBestBookMarksFromDB(bookId: String): Observable<List<BestMarkContent>> {
        return Observable.fromCallable {
            val bestMarkList = mutableListOf<BestMarkContent>()
            readableDatabase.rawQuery(sqlQueryBestMarkContent, arrayOf(bookId)).use {
                if (it?.let { it.moveToFirst() } == true) {
                    do {
                        val mark = BestMarkContent()
                        mark.convertFrom(it)
                        // Marks with chapterIdx 0 or below are dropped, and users are resolved
                        // only for the marks that are kept.
                        if (mark.chapterIdx > 0) {
                            bestMarkList.add(mark)
                            // getColumnIndex returns -1 when the query has no users column, and in
                            // that case users are left untouched.
                            val usersIndex = it.getColumnIndex("BestMarkContent_users")
                            if (usersIndex > -1) {
                                val users = it.getString(usersIndex)
                                mark.setUsers(getBestMarkContentUsersByIds(users))
                            }
                        }
                    } while (it.moveToNext())
                }
            }
            bestMarkList
        }
    }


    /**
     * A failure in the fetch or in the BookExtra write becomes false, so subscribers never get
     * onError from these steps.
     */
    fun getBestMarkInfo(bookId: String): Observable<Boolean> {
        return GetBestMarkInfo(bookId)
                .map<Boolean> { bmInfo ->
                    val bookExtra = BookExtra()
                    bookExtra.setBookId(bookId)
                    bookExtra.setBestMarkContentInfo(bmInfo)
                    bookExtra.updateOrReplace(writableDatabase)
                    true
                }
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "getBestMarkInfo failed", it)
                    false
                }
                .compose(TransformerShareTo("getBestMarkInfo,$bookId"))
    }

    /**
     * Unlike getBestBookMarksFromDB, this applies neither the intergrateAttr filter nor the
     * chapterIdx filter. chapter is bound as text against the chapterUid column.
     */
    fun getChapterBestBookMarksFromDB(bookId: String,
                                      chapter: Int): Observable<List<BestMarkContent>> {
        return Observable.fromCallable {
            val bestMarkList = mutableListOf<BestMarkContent>()
            readableDatabase.rawQuery(sqlQueryChapterBestMarkContent,
                    arrayOf(bookId, chapter.toString())).use {
                if (it?.let { it.moveToFirst() } == true) {
                    do {
                        val mark = BestMarkContent()
                        mark.convertFrom(it)
                        bestMarkList.add(mark)
                        val usersIndex = it.getColumnIndex("BestMarkContent_users")
                        if (usersIndex > -1) {
                            val users = it.getString(usersIndex)
                            mark.users = getBestMarkContentUsersByIds(users)
                        }
                    } while (it.moveToNext())
                }
            }
            bestMarkList
        }
    }

    fun synBestBookMarks(bookId: String): Observable<Boolean> {
        // Every whole-book sync starts at maxIdx 0, and the Boolean emitted is whatever
        // handleResponse returns.
        return LoadBestBookMarks(bookId, 0)
                .map { list ->
                    list.handleResponse(writableDatabase)
                }
                .compose(TransformerShareTo("synBestBookMarks,$bookId,0"))
    }

    fun synChapterBestBookMarks(bookId: String,
                                chapterUid: String): Observable<Boolean> {
        // This needs no compose of its own, because LoadChapterBestBookMarks already applies
        // TransformerShareTo with the same book and chapter in its key.
        return LoadChapterBestBookMarks(bookId, chapterUid)
                .map { list ->
                    list.handleResponse(writableDatabase)
                }
    }

    /**
     * These overrides forward their arguments to impl unchanged, and the Retrofit annotations give
     * the HTTP path and query names.
     */
    @GET("/book/bestbookmarksinfo")
    override fun GetBestMarkInfo(@Query("bookId") bookId: String): Observable<BestMarkContentInfo> {
        return impl.GetBestMarkInfo(bookId)
    }

    @GET("/book/bestbookmarks")
    override fun LoadBestBookMarks(@Query("bookId") bookId: String,
                                   @Query("synckey") synckey: Long,
                                   @Query("maxIdx") maxIdx: Int,
                                   @Query("count") count: Int): Observable<BestBookMarkList> {
        return impl.LoadBestBookMarks(bookId, synckey, maxIdx, count)
    }

    /**
     * This uses the same path as LoadBestBookMarks, but it sends chapterUid in place of maxIdx and
     * count.
     */
    @GET("/book/bestbookmarks")
    override fun SynChapterBestBookMarks(@Query("bookId") bookId: String,
                                         @Query("chapterUid") chapterUid: String,
                                         @Query("synckey") synckey: Long): Observable<ChapterBestBookMarkList> {
        return impl.SynChapterBestBookMarks(bookId, chapterUid, synckey)
    }

    companion object {

        /**
         * This is passed as the count query parameter on every whole-book load.
         */
        const val LOAD_LIST_COUNT_AT_ONCE = 500
        private val sqlDeleteAllBestMarkContent = "DELETE FROM BestMarkContent " +
                "WHERE BestMarkContent.bookId = ? "
        /**
         * SQLite applies & before >, so a row counts when (intergrateAttr & 1) > 0. For example, 3
         * is included and 2 is not.
         */
        private val sqlQueryBestMarkContentCount = "SELECT COUNT(*) " +
                " FROM BestMarkContent " +
                "WHERE BestMarkContent.bookId = ? " +
                " AND BestMarkContent.intergrateAttr & 1 > 0"
        private val sqlQueryBestMarkContent = "SELECT "
                .plus(BestMarkContent.getAllQueryFields())
                .plus(" FROM BestMarkContent " +
                        "WHERE BestMarkContent.bookId = ? " +
                        " AND BestMarkContent.intergrateAttr & 1 > 0")
        private val sqlQueryChapterBestMarkContent = "SELECT "
                .plus(BestMarkContent.getAllQueryFields())
                .plus(" FROM BestMarkContent WHERE BestMarkContent.bookId = ?  AND BestMarkContent.chapterUid = ? ")

        /**
         * The default returns null for every id, so users stay empty until this shared companion
         * var is reassigned.
         */
        var getUserById: (Int) -> User? = {
            null
        }
    }
}
