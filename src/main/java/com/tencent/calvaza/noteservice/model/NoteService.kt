/*
 * Keeps the user's bookmarks, underlines and review notes in the local SQLite tables and syncs
 * them with the server. Writes go to the database first with an offline marker: 2 for a pending
 * add, 1 for a pending style change and 3 for a pending removal. The matching network call then
 * clears the marker or deletes the row. If a call fails, the marker stays, and
 * resendOfflineBookmark replays the work later. Reads are cursor loops over the companion-object
 * SQL. Sync methods read a stored synckey, fetch the changes since it and hand the response to the
 * list types or to the review list service to store.
 */
package com.tencent.calvaza.noteservice.model

import android.database.Cursor
import android.util.Log

import com.google.common.collect.Queues
import com.tencent.moai.database.sqlite.SQLiteConstraintException
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.BookNotesInfo
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.model.domain.OfflineDomain
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.network.BookList
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import com.tencent.calvaza.noteservice.NoteServiceModule
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.NoteUtils
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.model.ReviewListType
import moai.rx.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import java.util.concurrent.TimeUnit

import rx.Observable

import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Network endpoints and the other BaseNoteService members are delegated to imp. The
 * Retrofit-annotated overrides below also just forward to imp, so the HTTP work happens there
 * while this class handles the local database.
 */
class NoteService(private val imp: BaseNoteService): CalvaZaKotlinService(), BaseNoteService by imp, NoteServiceInterface {

    /**
     * Builds a type 1 Bookmark, which is the type the underline queries filter on. It keeps
     * chapter, range, style and the optional translate mode, then stores and uploads it through
     * the private addBookMark.
     */
    override fun addUnderLine(bookId: String, bookMarkId: String, chapterUid: Int, chapterIdx: Int, range: String,
                              markText: String, chapterTitle: String, style: Int,
                              translate: String?): Observable<String> {
        val bookmark = Bookmark()
        bookmark.bookId = bookId
        bookmark.bookMarkId = bookMarkId
        bookmark.range = range
        bookmark.chapterUid = chapterUid
        bookmark.markText = markText
        bookmark.setChapterTitle(chapterTitle)
        bookmark.setChapterIdx(chapterIdx)
        bookmark.type = 1
        bookmark.style = style
        bookmark.translateMode = translate
        return addBookMark(bookmark)
    }

    /**
     * An underline inside a referenced review carries refMpInfo instead of chapter data. Because
     * refMpInfo is non-null, doAddBookMark sends it through AddMpBookmark rather than AddBookmark;
     * its range is also marked as already checked.
     */
    override fun addMpUnderLine(bookId: String, bookMarkId: String, reviewId: String, range: String, markText: String,
                                style: Int, refMpInfo: RefMpInfo): Observable<String> {
        val bookmark = Bookmark()
        bookmark.bookId = bookId
        bookmark.bookMarkId = bookMarkId
        bookmark.range = range
        bookmark.markText = markText
        bookmark.setRefMpReviewId(reviewId)
        bookmark.type = 1
        bookmark.style = style
        bookmark.setRangeChecked(true)
        bookmark.refMpInfo = refMpInfo
        return addBookMark(bookmark)
    }

    /**
     * Plain bookmarks are type 0 with style 0, and the position is stored as text in range, so
     * 1234 becomes "1234". sqlQueryBookmarksInBook later selects exactly these type 0 rows.
     */
    override fun addBookMark(bookId: String, position: Int, chapterUid: Int, chapterIdx: Int, markText: String,
                             chapterTitle: String): Observable<String> {
        val bookmark = Bookmark()
        bookmark.bookId = bookId
        bookmark.range = position.toString()
        bookmark.chapterUid = chapterUid
        bookmark.setChapterIdx(chapterIdx)
        bookmark.markText = markText
        bookmark.setChapterTitle(chapterTitle)
        bookmark.type = 0
        bookmark.style = 0
        return addBookMark(bookmark)
    }

    /**
     * A blank bookId stands for notes not tied to any book. Those use the no-book local query and
     * the "no_book" review list sync. Otherwise the book's local notes are paired with
     * syncBookNotes for the same book.
     */
    override fun getBookNotes(bookId: String): RenderObservable<List<Note>> {
        if (!bookId.isBlank()) {
            return RenderObservable(getLocalBookNotes(bookId), syncBookNotes(bookId))
        } else {
            return RenderObservable(getLocalNoBookNotes(), syncNoBookReviews())
        }
    }

    /**
     * Returns only type 0 bookmarks of the book that are not pending removal, ordered by range.
     * Each row is parsed into a BookMarkNote and its range string is decoded with parseRange.
     */
    override fun getBookmarks(bookId: String): List<BookMarkNote> {
        val result = ArrayList<BookMarkNote>()
        readableDatabase.rawQuery(sqlQueryBookmarksInBook, arrayOf(bookId))?.use {
            if (it.moveToFirst()) {
                do {
                    result.add(BookMarkNote().apply {
                        convertFrom(it)
                        parseRange()
                    })
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Runs the local query lazily on subscription, for the account logged in at that moment.
     */
    override fun getLocalBookNotes(bookId: String): Observable<List<Note>> {
        return Observable.fromCallable<List<Note>> {
            getBookNotes(bookId, AccountManager.getInstance().currentLoginAccountVid)
        }
    }

    /**
     * The query matches the author against User.generateId of the current vid. Rows with blank
     * content and no pencil note are skipped; in a Kotlin do-while, continue still reaches the
     * moveToNext check, so the loop goes on to the next row. The kept reviews then get their
     * comment data filled in by the review list service.
     */
    override fun getLocalMyBookChapterReview(bookId: String, chapterUid: Int): List<RangedReview> {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val result = ArrayList<RangedReview>()
        readableDatabase.rawQuery(sqlQueryChapterReviewNotesByBookId, arrayOf(bookId,
                chapterUid.toString(), User.generateId(vid).toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val review = RangedReview().apply {
                        convertFrom(it)
                        parseRange()
                    }
                    if (review.content.isNullOrBlank() && review.pencilNote.isNullOrEmpty()) {
                        continue
                    }
                    result.add(review)
                } while (it.moveToNext())
            }
        }
        ServiceHolder.reviewListService().fillingCommentsData(result)
        return result
    }

    /**
     * Wraps the local per-book note summaries in a list object so the caller gets the same shape
     * as a server response.
     */
    override fun getMyNotesFromDB(): Observable<BookList<BookNotesInfoIntegration>?> {
        return Observable.fromCallable {
            val result = BookNotesInfoIntegrationList()
            result.data = getMyBookNotesInfo()
            result
        }
    }

    override fun getUnderLinesInMp(bookId: String): List<BookMarkNote> {
        return commonGetBookMarkNoteFromDB(sqlQueryUnderlinesInBook, arrayOf(bookId))
    }

    override fun getUnderLinesInMpReview(bookId: String, reviewId: String): List<BookMarkNote> {
        return commonGetBookMarkNoteFromDB(sqlQueryUnderlinesInMpReview, arrayOf(bookId, reviewId))
    }

    /**
     * A null id gives null without touching the database. Otherwise this is a one-element lookup
     * that only finds type 1 rows.
     */
    override fun getUnderline(bookmarkId: String?): Bookmark? {
        bookmarkId ?: return null
        return getUnderlinesByIds(arrayListOf(bookmarkId)).firstOrNull()
    }

    override fun getUnderlinesInBookChapter(bookId: String, chapterUid: Int): List<BookMarkNote> {
        return commonGetBookMarkNoteFromDB(sqlQueryUnderlinesInBookChapter, arrayOf(bookId, chapterUid.toString()))
    }

    /**
     * The row is marked 3 before any network call, so it drops out of every offline < 3 query at
     * once. Ids with the local prefix were never accepted by the server, so they are just deleted
     * locally. Server ids are removed remotely, and the row is deleted only on success. Errors are
     * turned into true, which leaves the row marked 3 for resendOfflineBookmark to retry.
     */
    override fun removeBookmark(bookmark: Bookmark): Observable<Boolean> {
        return Observable.just(bookmark)
                .flatMap {
                    bookmark.updateOfflineOptType(writableDatabase, 3)
                    if (it.bookMarkId.startsWith(BOOKMARK_PREFIX)) {
                        it.delete(writableDatabase)
                        Observable.just(true)
                    } else {
                        RemoveBookmark(it.bookMarkId)
                                .map {
                                    if (it.isSuccess) {
                                        bookmark.delete(writableDatabase)
                                    }
                                    true
                                }
                                .onErrorResumeNext(Observable.just(true))
                    }
                }
    }

    /**
     * Null or empty input completes at once with no items. Otherwise the removals run through
     * flatMap, so they are not ordered one after another.
     */
    override fun removeBookmarks(bookmarks: List<Bookmark>?): Observable<*> {
        if (bookmarks != null && bookmarks.isNotEmpty()) {
            return Observable.from(bookmarks).flatMap { removeBookmark(it) }
        }
        return Observable.empty<Any>()
    }

    /**
     * Callers may pass local ids that were later replaced by server ids. If fewer rows come back
     * than ids were given, each id is swapped for its entry in the local id map (when it has one)
     * and the lookup runs again. For example, if ids [a, b] find only b, a second lookup is made
     * with [map[a], b]. The removal is subscribed here and runs without anyone waiting on it.
     */
    override fun removeUnderLines(underLineIds: List<String>) {
        var bookmarks = getUnderlinesByIds(underLineIds)
        if (underLineIds.size != bookmarks.size) {
            val ids = ArrayList<String>()
            underLineIds.forEach {
                val localId = ServiceHolder.singleReviewService().getLocalIdMap()[it] as? String
                ids.add(if (!localId.isNullOrEmpty()) localId else it)
            }
            bookmarks = getUnderlinesByIds(ids)
        }
        removeBookmarks(bookmarks).subscribe()
    }

    /**
     * Local ids start with BOOKMARK_PREFIX, and removeBookmark relies on that prefix to tell a
     * never-uploaded mark from one the server knows.
     */
    fun generateBookMarkId(): String {
        return OfflineDomain.generateLocalId(BOOKMARK_PREFIX)
    }

    /**
     * Replays pending work by marker value: 3 (removals) first, then 2 (adds), then 1 (style
     * updates). Adds and updates are queued and run on the background scheduler with a 500 ms
     * interval. Errors are swallowed, so failed rows keep their marker for the next replay.
     */
    override fun resendOfflineBookmark() {
        val removeOfflineBookmarks = getOfflineBookmarks(3)
        if (removeOfflineBookmarks.isNotEmpty()) {
            removeBookmarks(removeOfflineBookmarks).subscribe()
        }

        val addOfflineBookmarks = getOfflineBookmarks(2)
        if (addOfflineBookmarks.isNotEmpty()) {
            (this@NoteService).execTaskOrderedInterval(Queues.newLinkedBlockingQueue(addOfflineBookmarks), {
                doAddBookMark(it)
            }, 500, TimeUnit.MILLISECONDS).subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }

        val modifyOfflineBookmarks = getOfflineBookmarks(1)
        if (modifyOfflineBookmarks.isNotEmpty()) {
            (this@NoteService).execTaskOrderedInterval(Queues.newLinkedBlockingQueue(modifyOfflineBookmarks), {
                doUpdateBookmark(it)
            }, 500, TimeUnit.MILLISECONDS).subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }

    /**
     * Sets the stored synckeys to 0 so that the next sync asks the server from synckey 0. For a
     * real book this resets both the bookmark list key and the user's review list key for that
     * book. For a blank id only the "no_book" review list key is reset. Keys already at 0 or below
     * are not rewritten, and any error is dropped.
     */
    override fun resetBookNoteSyncKey(bookId: String) {
        val observable = if (!bookId.isBlank()) {
            Observable.fromCallable {
                val bookmarkListInfo = of<ListInfoService>().getListInfo(BookmarkList.generateListInfoId(bookId))
                if (bookmarkListInfo.synckey > 0) {
                    bookmarkListInfo.synckey = 0
                    bookmarkListInfo.updateOrReplace(writableDatabase)
                }

                val loginVid = AccountManager.getInstance().currentLoginAccountVid
                val userReviewListInfo = of<ListInfoService>().getListInfo(UserBookReviewList.generateListInfoId(loginVid, bookId))
                if (userReviewListInfo.synckey > 0) {
                    userReviewListInfo.synckey = 0
                    userReviewListInfo.updateOrReplace(writableDatabase)
                }
                true
            }
        } else {
            Observable.fromCallable {
                val loginVid = AccountManager.getInstance().currentLoginAccountVid
                val bookReviewListInfo = of<ListInfoService>().getListInfo(UserBookReviewList.generateListInfoId(loginVid, "no_book"))
                if (bookReviewListInfo.synckey > 0) {
                    bookReviewListInfo.synckey = 0
                    bookReviewListInfo.updateOrReplace(writableDatabase)
                }
                true
            }
        }
        observable.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * If the book is not stored locally, the stream completes empty and nothing is synced.
     * Otherwise the server list is linked to the book and saved through handleResponse, which is
     * told to clear everything when either the server says so or the translate check asked for a
     * full reload.
     */
    override fun syncBookMarkList(bookId: String): Observable<BookmarkList> {
        return ServiceHolder.bookService().getLocalBookInfo(bookId)
                .flatMap { book ->
                    if (book != null) {
                        syncBookMarkList(book)
                                .map {
                                    val bookmarkList = it.first
                                    var needCleanBookData = it.second
                                    bookmarkList?.let {
                                        it.book = book
                                        it.isClearAll = it.isClearAll || needCleanBookData
                                        it.handleResponse(writableDatabase)
                                    }
                                    bookmarkList
                                }
                    } else {
                        Observable.empty()
                    }
                }
                .compose(TransformerShareTo("syncBookmark", bookId))
    }

    /**
     * Runs the bookmark sync and then the review sync in order, and buffers their booleans in
     * pairs. The result is true if either reported a change; for example, [false, true] gives
     * true. When the bookmark sync emits nothing because the book is missing, the buffer holds
     * only the review result.
     */
    override fun syncBookNotes(bookId: String): Observable<Boolean> {
        return syncBookMarkList(bookId)
                .map { it != null && !it.isContentEmpty() }
                .concatWith(syncMyBookReviewList(bookId))
                .buffer(2)
                .map { list ->
                    list?.find { it } ?:false
                }
    }

    /**
     * An empty response is treated as the server having no per-book notes at all. The table is
     * wiped only when the server synckey is newer than the local one and the no-book count matches
     * the account setting or is -1. For example, with a local key of 100, a server key of 120, no
     * content and equal counts, every BookNotesInfo row is deleted and true is returned.
     */
    override fun syncMyNotes(): Observable<Boolean> {
        return of<ListInfoService>().getSynckeyNotNegative(AccountNotes.generateListInfoId())
                .flatMap {
                    val loginSyncKey = it
                    SyncNoteBooks(it)
                            .map {
                                if (it == null) {
                                    false
                                } else {
                                    val noBookNoteCount = ServiceHolder.accountSettingManager.noBookNotes
                                    if (it.isContentEmpty() && (it.noBookReviewCount == noBookNoteCount
                                                    || it.noBookReviewCount == -1) && it.synckey > loginSyncKey) {
                                        WRLog.log(4, TAG, "notes local synckey:${loginSyncKey} serverSyncket:${it.synckey}")
                                        writableDatabase.delete("BookNotesInfo", "", null)
                                        true
                                    } else {
                                        it.handleResponse(writableDatabase)
                                    }
                                }
                            }
                }
    }

    /**
     * The id may be a stale local id, so it is first mapped to its server id when the map has one.
     * A missing row is logged and filtered out, so the stream completes empty. Otherwise marker 1
     * and the new style are saved before the request, so the change survives a failed call and
     * resendOfflineBookmark retries it.
     */
    override fun updateBookmark(bookmarkId: String, style: Int): Observable<Boolean> {
        return Observable.fromCallable {
            val bookMarkId = ServiceHolder.singleReviewService().getLocalIdMap()[bookmarkId] as? String
            getUnderline(if (bookMarkId?.isNotEmpty() == true) bookMarkId else bookmarkId)
        }.filter {
            if (it == null) {
                WRLog.log(Log.ERROR, TAG, "BookMark is null when updateBookMark:$bookmarkId,$style")
            }
            it != null
        }.map {
            requireNotNull(it)
        }.map {
            it.offlineOptType = 1
            it.style = style
            it.updateOrReplace(writableDatabase)
            it
        }.flatMap {
            doUpdateBookmark(it)
        }
    }

    /**
     * Marks the row as pending add (2) and gives it a prefixed local id if it has none. The row is
     * saved with replace before the upload, so the mark is visible and kept even if the network
     * call fails.
     */
    private fun addBookMark(bookmark: Bookmark?): Observable<String> {
        bookmark ?: throw IllegalArgumentException("bookmark null")
        bookmark.offlineOptType = 2
        val bookMarkId = bookmark.bookMarkId
        if (bookMarkId == null || bookMarkId.isBlank()) {
            bookmark.bookMarkId = generateBookMarkId()
        }
        bookmark.replace(writableDatabase)
        return doAddBookMark(bookmark)
    }

    /**
     * id and bookMarkId are captured before the call because the success path rewrites the row. On
     * success, the row's primary id, bookMarkId and offline marker are replaced with the server
     * values and 0. When the server sends both the traditional and simplified ranges, the full
     * server bookmark is stored too, and failures of that write are ignored. The local to server
     * id pair is added to the shared map that removeUnderLines and updateBookmark consult.
     */
    private fun doAddBookMark(bookmark: Bookmark): Observable<String> {
        val id = bookmark.id
        val bookMarkId = bookmark.bookMarkId
        val observable = if (bookmark.refMpInfo == null) {
            addBookMark(bookmark, ServiceHolder.bookService().getBookCurrentVersion(bookmark.bookId))
        } else {
            addMpBookMark(bookmark)
        }
        return observable.flatMap { serverBookmark ->
            WRLog.log(Log.DEBUG, TAG, "doAddBookMark success : $id/${Bookmark.generateId(serverBookmark.bookMarkId)}; ${serverBookmark.bookMarkId}")
            val serverBookMarkId = serverBookmark.bookMarkId
            updateBookmark(id.toString(), serverBookMarkId, Bookmark.generateId(serverBookMarkId).toString(), "0")

            val translateRanges = serverBookmark.traditionalRange
            val originRanges = serverBookmark.simplifiedRange
            if (!translateRanges.isNullOrEmpty() && !originRanges.isNullOrEmpty()) {
                runCatching {
                    serverBookmark.updateOrReplaceAll(writableDatabase)
                }
            }
            val singleReviewService = ServiceHolder.singleReviewService()
            singleReviewService.getLocalIdMap()[bookMarkId] = serverBookMarkId
            Observable.just(serverBookmark.bookMarkId)
        }.doOnError {
            WRLog.log(Log.DEBUG, TAG, "doAddBookMark error : $id; $bookMarkId")
            if (it is SQLiteConstraintException) {
                val deleteBookmarkIds = ArrayList<String>().apply {
                    add(bookMarkId)
                }
                deleteBookmarkFromDB(deleteBookmarkIds)
            }
            increaseBookmarkErrorCount(bookmark.id)
        }
    }

    private fun increaseBookmarkErrorCount(id: Int) {
        writableDatabase.execSQL(sqlIncreaseBookmarkErrorCount, arrayOf(id.toString()))
    }

    /**
     * The offline marker is reset to 0 only when the server reports success. Otherwise it keeps
     * its value, and the result is false.
     */
    private fun doUpdateBookmark(bookmark: Bookmark): Observable<Boolean> {
        return UpdateBookmark(bookmark.bookMarkId, bookmark.style).map {
            if (it.isSuccess) {
                bookmark.offlineOptType = 0
                bookmark.updateOrReplace(writableDatabase)
            }
            it.isSuccess
        }
    }

    @JSONEncoded
    @POST("/book/updateBookmark")
    override fun UpdateBookmark(@JSONField("bookmarkId") bookmarkId: String, @JSONField("style") style: Int): Observable<BooleanResult> {
        return imp.UpdateBookmark(bookmarkId, style)
    }

    /**
     * Returns early on null or empty input, so the delete never runs with an empty IN list. The
     * ids go into the where clause through SqliteUtil.getInClause instead of bind arguments.
     */
    override fun deleteBookmarkFromDB(bookmarkIds: List<String>?) {
        bookmarkIds ?: return
        if (bookmarkIds.isEmpty())
            return
        val whereClause = StringBuilder().apply {
            append(" IN ").append(SqliteUtil.getInClause(bookmarkIds))
        }
        writableDatabase.delete("Bookmark",
                "Bookmark.bookMarkId" + whereClause, null)
    }

    /**
     * Deletes every bookmark row of the book, whatever its offline marker.
     */
    override fun deleteBookmarksByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeleteBookmarksByBookId, arrayOf(bookId))
    }

    /**
     * Shared cursor loop for the underline queries. It returns an empty list when the query yields
     * no cursor or no rows, and the use block closes the cursor.
     */
    private fun commonGetBookMarkNoteFromDB(sql: String, bindArgs: Array<String>): List<BookMarkNote> {
        val result = ArrayList<BookMarkNote>()
        readableDatabase.rawQuery(sql, bindArgs)?.use {
            if (it.moveToFirst()) {
                do {
                    result.add(BookMarkNote().apply {
                        convertFrom(it)
                        parseRange()
                    })
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Unlike the note queries, rows are converted without parseRange, since they are only replayed
     * to the server.
     */
    private fun getOfflineBookmarks(offlineType: Int): List<Bookmark> {
        val result = ArrayList<Bookmark>()
        readableDatabase.rawQuery(sqlQueryOfflineBookmarks, arrayOf(offlineType.toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    val bookmark = Bookmark().apply {
                        convertFrom(it)
                    }
                    result.add(bookmark)
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * The #ids# placeholder is replaced textually with the IN list, so the query runs with an
     * empty bind array. Only type 1 rows match.
     */
    private fun getUnderlinesByIds(underLineIds: List<String>): List<Bookmark> {
        val sql = sqlQueryUnderlinesByIds.replace("#ids#", SqliteUtil.getInClause(underLineIds))
        val result = ArrayList<Bookmark>()
        readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    val bookmark = Bookmark().apply {
                        convertFrom(it)
                    }
                    result.add(bookmark)
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * The LEFT JOIN can give a row with no BookExtra data. An extra is attached only when its
     * bookId came back non-empty, so bookExtra is left untouched when the join found nothing.
     */
    private fun getMyBookNotesInfo(): List<BookNotesInfoIntegration> {
        val result = ArrayList<BookNotesInfoIntegration>()
        readableDatabase.rawQuery(sqlGetMyNotes, EMPTY_STRING_ARRAY)?.use {
            if (it.moveToFirst()) {
                do {
                    result.add(BookNotesInfoIntegration().apply {
                        bookNotesInfo.convertFrom(it)
                        val extra = BookExtra()
                        extra.convertFrom(it)
                        if (!extra.bookId.isNullOrEmpty()) {
                            bookExtra = extra
                        }
                    })
                } while (it.moveToNext())
            }
        }

        // 存在无书想法时，在最后添加一条虚拟记录
        val serverNoBookReviewCount = ServiceHolder.accountSettingManager.noBookNotes
        // The extra record has only a reviewCount and no book, and it is always the last entry in
        // the list.
        if (serverNoBookReviewCount > 0) {
            result.add(BookNotesInfoIntegration().apply {
                bookNotesInfo.reviewCount = serverNoBookReviewCount
            })
        }
        return result
    }

    /**
     * Reads the first row before the loop and the rest through moveToNext, so each row is added
     * once. The book of every note is set to null explicitly.
     */
    private fun getNoBookNotes(vid: Int): List<Note> {
        val result = ArrayList<Note>()
        readableDatabase.rawQuery(sqlQueryReviewNotesWithoutBook, arrayOf(vid.toString()))?.use {
            if (it.moveToFirst()) {
                val review = ReviewNote().apply {
                    convertFrom(it)
                }
                review.book = null
                result.add(review)
                while (it.moveToNext()) {
                    val n = ReviewNote().apply {
                        convertFrom(it)
                    }
                    n.book = null
                    result.add(n)
                }
            }
        }
        return result
    }

    private fun getLocalNoBookNotes(): Observable<List<Note>> {
        return Observable.fromCallable {
            getNoBookNotes(AccountManager.getInstance().currentLoginAccountId)
        }
    }

    /**
     * Only the row count of the author's review query for the book is used. When no cursor is
     * returned, the count stays 0.
     */
    private fun getReviewNotesCount(bookId: String, vid: String): Int {
        var count = 0
        readableDatabase.rawQuery(sqlQueryReviewNotesByBookId,
                arrayOf(bookId, User.generateId(vid).toString()))?.use {
            count = it.count
        }
        return count
    }

    /**
     * Bookmarks of any type that are not pending removal are read together with the user's review
     * notes. The combined count is reported through bookMarkCountAction; for example, 3 bookmarks
     * and 2 reviews report 5. Both lists are then merged with the book by NoteUtils.mergeNotes.
     */
    private fun getBookNotes(bookId: String, vid: String): List<Note> {
        val book = ServiceHolder.bookService().getBook(bookId)
        readableDatabase.rawQuery(sqlQueryBookmarkNotesInBook, arrayOf(bookId)).let {
            var bookMarkNotes = parseBookMarkNotes(it)
            if (bookMarkNotes.isNotEmpty()) {
                WRLog.log(Log.VERBOSE, TAG, "getBookNotes bookMarkNotes,${bookMarkNotes.size}")
            }
            val reviewNotes = parseReviewNotes(readableDatabase.rawQuery(sqlQueryReviewNotesByBookId,
                    arrayOf(bookId, User.generateId(vid).toString())))
            if (reviewNotes.isNotEmpty()) {
                WRLog.log(Log.VERBOSE, TAG, "getBookNotes reviewNotes,${reviewNotes.size}")
            }
            NoteServiceModule.bookMarkCountAction.invoke(bookId, reviewNotes.size + bookMarkNotes.size)
            return NoteUtils.mergeNotes(book, reviewNotes, bookMarkNotes)
        }
    }

    /**
     * A null cursor gives an empty list. Otherwise the cursor is closed by use after every row has
     * been parsed and had its range decoded.
     */
    private fun parseBookMarkNotes(cursor: Cursor?): List<RangeNote> {
        cursor ?: return emptyList()
        val result = ArrayList<RangeNote>()
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    val rangeNote = BookMarkNote().apply {
                        convertFrom(it)
                        parseRange()
                    }
                    result.add(rangeNote)
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Same loop as parseBookMarkNotes, except that each review note also runs prepareExtra after
     * its range is parsed.
     */
    private fun parseReviewNotes(cursor: Cursor?): List<RangeNote> {
        cursor ?: return emptyList()
        val result = ArrayList<RangeNote>()
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    val reviewNote = ReviewNote().apply {
                        convertFrom(it)
                        parseRange()
                        prepareExtra()
                    }
                    result.add(reviewNote)
                } while (it.moveToNext())
            }
        }
        return result
    }

    /**
     * Requests the user's note list for the book with mine set to 1 and list mode 0. The request
     * parameters do not carry the bookId and vid that the save step needs, so the response is
     * stamped with them.
     */
    private fun loadUserBookReviewList(bookId: String, userVid: String, synckey: Long): Observable<UserBookReviewList?> {
        return SyncUserBookReviewList(bookId, ReviewListType.USER_NOTE.listType, 1, synckey, 0)
                .map {
                    it?.let {
                        it.bookId = bookId
                        it.userVid = userVid
                    }
                    it
                }
    }

    /**
     * The no-book list is requested by user vid with type 5 and stamped with the "no_book" key.
     * That is the same key resetBookNoteSyncKey and syncNoBookReviews use for its synckey.
     */
    private fun loadUserNoBookReviewList(userVid: String, synckey: Long): Observable<UserBookReviewList?> {
        return SyncUserNoBookReviewList(userVid, ReviewListType.USER_NOTE.listType, 5, synckey, 0)
                .map {
                    it?.let {
                        it.bookId = "no_book"
                        it.userVid = userVid
                    }
                    it
                }
    }

    /**
     * Uses synckey 0 when there are no local review notes for the book, or when the translate
     * check asks for a full update. Otherwise the stored synckey is used. A full update also sets
     * resetData on the response, and the result is true when saveReviewList reports changed or new
     * data.
     */
    private fun syncMyBookReviewList(bookId: String): Observable<Boolean> {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        return of<ListInfoService>().getSynckeyNotNegative(UserBookReviewList.generateListInfoId(vid, bookId))
                .flatMap {
                    val bookInfo = ServiceHolder.bookService().getBook(bookId)
                    val needFullUpdate = needResetTranslateSynckey(it, bookInfo, NoteMode.MYREVIEW)
                    val reviewListObs = if (getReviewNotesCount(bookId, vid) <= 0) {
                        loadUserBookReviewList(bookId, vid, 0)
                    } else {
                        loadUserBookReviewList(bookId, vid, if (needFullUpdate) 0 else it)
                    }
                    return@flatMap reviewListObs
                            .doOnNext {
                                it!!.resetData = it.resetData || needFullUpdate
                            }
                }
                .map {
                    var result: Boolean = false
                    it?.let {
                        WRLog.log(Log.INFO, TAG, "syncMyBookReviewList bookId:$bookId size:${it.data?.size} ${it.resetData}")
                        result = ServiceHolder.reviewListService().saveReviewList(it).run {
                            isDataChanged || isNewData
                        }
                    }
                    result
                }
                .compose(TransformerShareTo("syncMyBookReviewList", bookId))
    }

    /**
     * Same save-and-report flow as syncMyBookReviewList, but it always uses the stored "no_book"
     * synckey and never forces a reset.
     */
    private fun syncNoBookReviews(): Observable<Boolean> {
        val loginVid = AccountManager.getInstance().currentLoginAccountVid
        return of<ListInfoService>().getSynckeyNotNegative(UserBookReviewList.generateListInfoId(loginVid , "no_book"))
                .flatMap {
                    loadUserNoBookReviewList(loginVid, it)
                }
                .map {
                   var result: Boolean = false
                    it?.let {
                        result = ServiceHolder.reviewListService().saveReviewList(it).run {
                            isDataChanged || isNewData
                        }
                    }
                    result
                }
                .compose(TransformerShareTo("syncNoBookReviews"))
    }

    /**
     * When the translate check says the stored data must be cleared, synckey 0 is sent and true is
     * passed along as the second value of the pair. The public syncBookMarkList turns that flag
     * into isClearAll.
     */
    private fun syncBookMarkList(book: Book): Observable<Pair<BookmarkList?, Boolean>> {
        return of<ListInfoService>().getSynckeyNotNegative(BookmarkList.generateListInfoId(book.bookId))
                .flatMap { syncKey ->
                    val needCleanBookData = needResetTranslateSynckey(syncKey, book, NoteMode.BOOKMARK)
                    return@flatMap BookmarkList(book.bookId, if (needCleanBookData) 0L else syncKey)
                            .map {
                                 Pair(it, needCleanBookData)
                            }
                }
    }

    /**
     * Rewrites the primary id of the row as well as its bookMarkId and offline marker. The row is
     * located by its old id, so originId must be the id from before the upload.
     */
    private fun updateBookmark(originId: String, targetBookmarkId: String, targetId: String, offline: String) {
        writableDatabase.execSQL(sqlUpdateBookmark, arrayOf(targetId, targetBookmarkId, offline, originId))
    }

    /**
     * Sends the book's current version with the bookmark, which is taken from the book service at
     * upload time.
     */
    private fun addBookMark(bookmark: Bookmark, currentBookVersion: Int): Observable<Bookmark> {
        return AddBookmark(bookmark.bookId, bookmark.chapterUid, bookmark.type, bookmark.range, bookmark.markText,
                currentBookVersion, bookmark.style, bookmark.translateMode)
    }

    private fun addMpBookMark(bookmark: Bookmark): Observable<Bookmark> {
        return AddMpBookmark(bookmark.bookId, bookmark.type, bookmark.range,
                bookmark.markText, bookmark.style, bookmark.refMpInfo)
    }

    @JSONEncoded
    @POST("/book/addBookmark")
    override fun AddBookmark(@JSONField("bookId") bookId: String,
                             @JSONField("chapterUid") chapterUid: Int,
                             @JSONField("type") type: Int,
                             @JSONField("range") range: String,
                             @JSONField("markText") markText: String,
                             @JSONField("bookVersion") bookVersion: Int,
                             @JSONField("style") style: Int,
                             @JSONField("translateMode") translateMode: String?): Observable<Bookmark> {
        return imp.AddBookmark(bookId, chapterUid, type, range, markText, bookVersion, style, translateMode)
    }

    /**
     * Posts to the same path as AddBookmark. It sends refMpInfo in place of chapterUid, book
     * version and translate mode.
     */
    @JSONEncoded
    @POST("/book/addBookmark")
    override fun AddMpBookmark(@JSONField("bookId") bookId: String,
                               @JSONField("type") type: Int,
                               @JSONField("range") range: String,
                               @JSONField("markText") markText: String,
                               @JSONField("style") style: Int,
                               @JSONField("refMpInfo") refMpInfo: RefMpInfo): Observable<Bookmark> {
        return imp.AddMpBookmark(bookId, type, range, markText, style, refMpInfo)
    }

    @JSONEncoded
    @POST("/book/removeBookmark")
    override fun RemoveBookmark(@JSONField("bookmarkId") bookmarkId: String): Observable<BooleanResult> {
        return imp.RemoveBookmark(bookmarkId)
    }

    /**
     * Incremental fetch of the user's per-book note summaries from the given synckey. syncMyNotes
     * compares the synckey of the response with the one it sent.
     */
    @GET("/user/notebooks")
    override fun SyncNoteBooks(@Query("synckey") synckey: Long): Observable<AccountNotes> {
        return imp.SyncNoteBooks(synckey)
    }

    @GET("/book/bookmarklist")
    override fun BookmarkList(@Query("bookId") bookId: String,
                              @Query("synckey") synckey: Long): Observable<BookmarkList> {
        return imp.BookmarkList(bookId, synckey)
    }

    @GET("/review/list")
    override fun SyncUserBookReviewList(@Query("bookId") bookId: String,
                                        @Query("listType") listType: Int,
                                        @Query("mine") mine: Int,
                                        @Query("synckey") synckey: Long,
                                        @Query("listMode") listMode: Int): Observable<UserBookReviewList> {
        return imp.SyncUserBookReviewList(bookId, listType, mine, synckey, listMode)
    }

    @GET("/review/list")
    override fun SyncUserNoBookReviewList(@Query("uservid") userVid: String,
                                          @Query("listType") listType: Int,
                                          @Query("type") type: Int,
                                          @Query("synckey") synckey: Long,
                                          @Query("listMode") listMode: Int): Observable<UserBookReviewList> {
        return imp.SyncUserNoBookReviewList(userVid, listType, type, synckey, listMode)
    }

    /**
     * The filter offline < 3 in the read queries hides rows that removeBookmark has marked 3 but
     * not yet deleted. Type 1 selects underlines and type 0 selects plain bookmarks.
     */
    companion object {
        private const val BOOKMARK_PREFIX = "BookMark"

        private val sqlQueryBookmark = "SELECT ${Bookmark.getAllQueryFields()} FROM Bookmark"
        /**
         * Review notes with no book, written by the given author and ordered newest first.
         */
        private val sqlQueryReviewNotesWithoutBook =
            "SELECT ${Review.getAllQueryFields()}," +
                    "${User.getAllQueryFields(User.QueryAlias.Author)}" +
                    " FROM Review LEFT JOIN User" +
                    " AS Author ON Review.author = Author_id" +
                    " WHERE Review.offline < 3 AND Review.attr & 256" +
                    " AND Review.author = ? " + " AND Review.type = 5" +
                    " ORDER BY Review.createTime DESC"
        /**
         * Joins each BookNotesInfo to its Book and keeps only books that have at least one note,
         * review or bookmark. The rows come ordered by the sort column in descending order.
         */
        private val sqlGetMyNotes =
            "SELECT ${NoteServiceModule.sqlBookBriefItems.invoke()},${BookNotesInfo.getAllQueryFields()}," +
                    "${BookExtra.getAllQueryFields()} FROM BookNotesInfo,Book" +
                    " LEFT JOIN BookExtra ON Book.bookId = " +
                    "BookExtra.bookId" +
                    " WHERE Book.id=BookNotesInfo.book AND " +
                    "(BookNotesInfo.noteCount > 0 OR " +
                    "BookNotesInfo.reviewCount > 0 " +
                    "OR BookNotesInfo.bookmarkCount > 0)" +
                    " ORDER BY BookNotesInfo.sort DESC"
        /**
         * Review notes of one book by one author, below type 28. getReviewNotesCount also runs
         * this query to count rows.
         */
        private val sqlQueryReviewNotesByBookId =
            "SELECT ${Review.getAllQueryFields()}, ${User.getAllQueryFields(User.QueryAlias.Author)}," +
                    "${Book.getQueryFields("id", "bookId")}" +
                    " FROM Review INNER JOIN Book ON Review.book = Book.id" +
                    " LEFT JOIN User AS Author ON Review.author = Author_id" +
                    " WHERE Review.offline < 3 AND Review.attr & 256" +
                    " AND Review.type<28 AND Book.bookId = (?)" +
                    " AND Review.author = ? "
        private val sqlQueryChapterReviewNotesByBookId =
            "SELECT ${Review.getAllQueryFields()}, ${User.getAllQueryFields(User.QueryAlias.Author)}," +
                    "${Book.getQueryFields("id", "bookId")}" +
                    " FROM Review INNER JOIN Book ON Review.book = Book.id" +
                    " LEFT JOIN User AS Author ON Review.author = Author_id" +
                    " WHERE Review.offline < 3 AND Review.attr & 256" +
                    " AND Review.type<28 AND Book.bookId = (?)" +
                    " AND Review.chapterUid = (?) AND Review.author = ? "
        private val sqlQueryBookmarkNotesInBook =
            "$sqlQueryBookmark WHERE Bookmark.offline < 3 AND Bookmark.bookId = (?)"
        private val sqlQueryUnderline = "SELECT ${Bookmark.getAllQueryFields()} FROM Bookmark"
        /**
         * #ids# is not a bind parameter. It must be replaced textually before the query is run, as
         * getUnderlinesByIds does.
         */
        private val sqlQueryUnderlinesByIds =
            "${sqlQueryUnderline} WHERE Bookmark.type = 1 AND Bookmark.bookMarkId IN #ids# "
        private val sqlQueryUnderlinesInBookChapter =
            "${sqlQueryUnderline} WHERE " +
                    " Bookmark.offline < 3 AND Bookmark.type" +
                    " = 1 AND Bookmark.bookId = (?)" +
                    " AND Bookmark.chapterUid = (?) ORDER BY Bookmark.range"
        private val sqlQueryUnderlinesInBook =
            "$sqlQueryUnderline WHERE " +
                    " Bookmark.offline < 3 AND Bookmark.type" +
                    " = 1 AND Bookmark.bookId = (?)" +
                    " ORDER BY Bookmark.range"
        private val sqlQueryUnderlinesInMpReview =
            "$sqlQueryUnderline WHERE " +
                    " Bookmark.offline < 3 " +
                    " AND Bookmark.type = 1 AND Bookmark.bookId = (?)" +
                    " AND Bookmark.refMpReviewId = (?)" +
                    " ORDER BY Bookmark.range"
        private val sqlDeleteBookmarksByBookId =
            "DELETE FROM Bookmark WHERE Bookmark.bookId = ?"
        private val sqlQueryBookmarksInBook =
            "$sqlQueryBookmark WHERE " +
                    " Bookmark.offline < 3 AND Bookmark.type" +
                    " = 0 AND Bookmark.bookId = (?)" +
                    " ORDER BY Bookmark.range"
        /**
         * Takes its arguments in the order new id, new bookMarkId, offline and old id.
         */
        private val sqlUpdateBookmark =
            "UPDATE Bookmark SET id = (?)," +
                    "bookMarkId = (?)," +
                    "offline = (?)" +
                    " WHERE id = (?)"
        /**
         * Selects rows whose offline marker equals the bound value, which resendOfflineBookmark
         * uses to replay each kind of pending work.
         */
        private val sqlQueryOfflineBookmarks =
            "$sqlQueryBookmark WHERE  Bookmark.offline = (?)"
        /**
         * Counts upload failures per row, keyed by the local primary id.
         */
        private val sqlIncreaseBookmarkErrorCount =
            "UPDATE Bookmark SET errorCount = errorCount + 1" +
                    " WHERE id = (?)"
        private val sqlDeleteNotOfflineBookmarkByBookId =
            "DELETE FROM Bookmark WHERE Bookmark.bookId = (?)" +
                    " AND Bookmark.offline = 0"
    }
}
