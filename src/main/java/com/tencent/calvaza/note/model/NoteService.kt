/*
 * Keeps a user's bookmarks, underlines and review-based notes in local SQLite tables and brings
 * them in step with remote calls through RxJava observables. Edits are written locally first with
 * an offline marker (2 to add, 1 to update, 3 to delete) and then pushed. Success clears the
 * marker or removes the row, and resendOfflineBookmark later replays rows still marked. Reads turn
 * cursor rows into Note objects, and getBookNotes pairs a local read with a sync so the caller can
 * render cached data and then refresh. Sync keys kept through ListInfoService decide whether a
 * sync is incremental or full, and resetBookNoteSyncKey zeroes them to force a full reload.
 */
package com.tencent.calvaza.note.model

import android.database.Cursor
import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteConstraintException
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.noteservice.domain.BookNotesInfoIntegration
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
import com.tencent.calvaza.modelComponent.networkDomain.BookList
import com.tencent.calvaza.note.domain.BookMarkNote
import com.tencent.calvaza.note.domain.Note
import com.tencent.calvaza.note.domain.NoteUtils
import com.tencent.calvaza.note.domain.RangeNote
import com.tencent.calvaza.note.domain.ReviewNote
import com.tencent.calvaza.review.model.ReviewListType
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.rxutilies.TransformerEmptyWithLog
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.network.WRKotlinService.Companion.of
import moai.rx.TransformerShareTo
import rx.Observable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Every BaseNoteService member not written here is forwarded to imp through Kotlin class
 * delegation, and the capitalised calls such as AddBookmark, UpdateBookmark and SyncNoteBooks are
 * resolved on this class's own scope.
 */
class NoteService(imp: BaseNoteService) : CalvaZaKotlinService(), BaseNoteService by imp {
    /**
     * Unpacks a plain book bookmark into AddBookmark's arguments, passing the caller's current
     * book version rather than any version stored on the bookmark.
     */
    private fun addBookMark(bookmark: Bookmark, bookCurrentVersion: Int): Observable<Bookmark> {
        val bookId = bookmark.bookId
        val chapterUid = bookmark.chapterUid
        val type = bookmark.type
        val range = bookmark.range
        val markText = bookmark.markText
        val version = bookCurrentVersion
        val style = bookmark.style
        return AddBookmark(bookId, chapterUid, type, range, markText, version, style)
    }

    /**
     * Same unpacking for bookmarks tied to a RefMpInfo; no chapter uid or book version is sent on
     * this path.
     */
    private fun addMpBookMark(bookmark: Bookmark): Observable<Bookmark> {
        val bookId = bookmark.bookId
        val type = bookmark.type
        val range = bookmark.range
        val markText = bookmark.markText
        val style = bookmark.style
        val refMpInfo = bookmark.refMpInfo
        return AddMpBookmark(bookId, type, range, markText, style, refMpInfo)
    }

    /**
     * Shared cursor loop for the underline queries below; each row is converted and its range
     * parsed before it is added, and use closes the cursor even if conversion throws.
     */
    private fun commonGetBookMarkNoteFromDB(sql: String, selectionArgs: Array<String>): MutableList<BookMarkNote> {
        val rawQuery = readableDatabase.rawQuery(sql, selectionArgs)
        val result = mutableListOf<BookMarkNote>()
        rawQuery?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val note = BookMarkNote()
                    note.convertFrom(cursor)
                    note.parseRange()
                    result.add(note)
                } while (cursor.moveToNext())
            }
        }
        return result
    }

    /**
     * Pushes one locally stored bookmark and resolves to its new bookMarkId, or to an empty string
     * when the book version check skips it.
     */
    private fun doAddBookMark(bookmark: Bookmark): Observable<String> {
        val originId = bookmark.id
        val originBookmarkId = bookmark.bookMarkId
        val observable = if (bookmark.refMpInfo == null) {
            val bookCurrentVersion = of<BookService>().getBookCurrentVersion(bookmark.bookId)
            // bookOldVersionMap holds a version per book id; a missing entry means no check is
            // made.
            val oldVersion = of<BookService>().bookOldVersionMap[bookmark.bookId]
            // the book version changed since the bookmark was made offline: skip it
            if (oldVersion != null && oldVersion != bookCurrentVersion) {
                return Observable.just("")
            }
            addBookMark(bookmark, bookCurrentVersion)
        } else {
            addMpBookMark(bookmark)
        }
        // On success the local row is rewritten in place: its id becomes the one generated from
        // the returned bookMarkId and its offline marker becomes 0, so later reads and resends see
        // it as synced.
        return observable.flatMap { returnBookmark ->
            WRLog.log(Log.DEBUG, TAG, "doAddBookMark success : $originId/${Bookmark.generateId(returnBookmark.bookMarkId)}; ${returnBookmark.bookMarkId}")
            updateBookmark(originId.toString(), returnBookmark.bookMarkId, Bookmark.generateId(returnBookmark.bookMarkId).toString(), "0")
            // Remembers local id to returned id, so removeUnderLines and updateBookmark can still
            // find the row when a caller holds the old local id.
            of<SingleReviewService>().localIdMap[originBookmarkId] = returnBookmark.bookMarkId
            Observable.just(returnBookmark.bookMarkId)
        }.doOnError { err ->
            WRLog.log(Log.DEBUG, TAG, "doAddBookMark error : $originId; $originBookmarkId")
            // A constraint failure means the local row cannot be kept, so it is deleted by its
            // local bookMarkId.
            if (err is SQLiteConstraintException) {
                deleteBookmarkFromDB(listOf(originBookmarkId))
            }
            // Each failure raises errorCount; once it reaches 3 the row drops out of
            // sqlQueryOfflineBookmarks and is no longer resent.
            increaseBookmarkErrorCount(bookmark.id)
        }
    }

    /**
     * Sends only the style change; the row's marker is reset to 0 and saved only when the result
     * reports success, so a failed update stays pending for resendOfflineBookmark.
     */
    private fun doUpdateBookmark(bookmark: Bookmark): Observable<Boolean> {
        val bookMarkId = bookmark.bookMarkId
        val style = bookmark.style
        return UpdateBookmark(bookMarkId, style).map { result ->
            if (result.isSuccess) {
                bookmark.offlineOptType = 0
                bookmark.updateOrReplace(writableDatabase)
            }
            result.isSuccess
        }
    }

    /**
     * Deferred with fromCallable so the database read happens at subscription time, on whatever
     * scheduler the subscriber picks.
     */
    private fun getLocalNoBookNotes(): Observable<MutableList<Note>> {
        return Observable.fromCallable {
            val loginAccountId = AccountManager.getInstance().currentLoginAccountId
            getNoBookNotes(loginAccountId)
        }
    }

    /**
     * Builds the per-book notes summary list from the BookNotesInfo/Book join, which keeps only
     * books with a non-zero note, review or bookmark count.
     */
    private fun getMyBookNotesInfo(): MutableList<BookNotesInfoIntegration> {
        val cursor = readableDatabase.rawQuery(sqlGetMyNotes, EMPTY_STRING_ARRAY)
        val result = mutableListOf<BookNotesInfoIntegration>()
        cursor?.use { logCursor ->
            if (logCursor.moveToFirst()) {
                do {
                    val bookNotesInfoIntegration = BookNotesInfoIntegration()
                    bookNotesInfoIntegration.bookNotesInfo.convertFrom(logCursor)
                    val bookExtra = BookExtra()
                    bookExtra.convertFrom(logCursor)
                    // BookExtra comes from a LEFT JOIN, so a book with no extra row yields empty
                    // columns; the extra is attached only when a bookId was read.
                    if (!bookExtra.bookId.isNullOrEmpty()) {
                        bookNotesInfoIntegration.bookExtra = bookExtra
                    }
                    result.add(bookNotesInfoIntegration)
                } while (logCursor.moveToNext())
            }
        }
        // Notes without a book have no BookNotesInfo row, so a synthetic entry carrying just
        // reviewCount is appended last when the stored count is above zero; with a count of 0
        // nothing is added.
        val noBookNotesCount = AccountSettingManager.getInstance().getNoBookNotes()
        if (noBookNotesCount > 0) {
            val bookNotesInfoIntegration = BookNotesInfoIntegration()
            bookNotesInfoIntegration.bookNotesInfo.reviewCount = noBookNotesCount
            result.add(bookNotesInfoIntegration)
        }
        return result
    }

    /**
     * Reads the account's review notes that have no book; book is cleared explicitly so callers
     * can tell them from book notes.
     */
    private fun getNoBookNotes(accountId: Int): MutableList<Note> {
        val cursor = readableDatabase.rawQuery(sqlQueryReviewNotesWithoutBook, arrayOf(accountId.toString()))
        val result = mutableListOf<Note>()
        cursor?.use { localCursor ->
            if (localCursor.moveToFirst()) {
                do {
                    val reviewNote = ReviewNote()
                    reviewNote.convertFrom(localCursor)
                    reviewNote.book = null
                    result.add(reviewNote)
                } while (localCursor.moveToNext())
            }
        }
        return result
    }

    /**
     * Returns rows whose offline marker equals offlineOptType and whose errorCount is below 3.
     */
    private fun getOfflineBookmarks(offlineOptType: Int): MutableList<Bookmark> {
        val cursor = readableDatabase.rawQuery(sqlQueryOfflineBookmarks, arrayOf(offlineOptType.toString()))
        val result = mutableListOf<Bookmark>()
        cursor?.use { localCursor ->
            if (localCursor.moveToFirst()) {
                do {
                    val bookmark = Bookmark()
                    bookmark.convertFrom(localCursor)
                    result.add(bookmark)
                } while (localCursor.moveToNext())
            }
        }
        return result
    }

    /**
     * Runs the same query getBookNotes uses for review notes and returns only the row count;
     * syncMyBookReviewList uses 0 to decide on a full reload.
     */
    private fun getReviewNotesCount(bookId: String, loginVid: String): Int {
        var result = 0
        readableDatabase.rawQuery(sqlQueryReviewNotesByBookId, arrayOf(bookId, User.generateId(loginVid).toString()))?.use { logCursor ->
            result = logCursor.count
        }
        return result
    }

    /**
     * The #ids# placeholder is replaced by SqliteUtil.getInClause output instead of bound
     * parameters; only type 1 rows (underlines) can match.
     */
    private fun getUnderlinesByIds(underLineIds: List<String>): MutableList<Bookmark> {
        val sql = sqlQueryUnderlinesByIds.replace("#ids#", SqliteUtil.getInClause(underLineIds))
        val cursor = readableDatabase.rawQuery(sql, EMPTY_STRING_ARRAY)
        val foundBookmarkList = mutableListOf<Bookmark>()
        cursor?.use { localCursor ->
            if (localCursor.moveToFirst()) {
                do {
                    val bookmark = Bookmark()
                    bookmark.convertFrom(localCursor)
                    foundBookmarkList.add(bookmark)
                } while (localCursor.moveToNext())
            }
        }
        return foundBookmarkList
    }

    /**
     * Called from doAddBookMark's error path with the bookmark's numeric id.
     */
    private fun increaseBookmarkErrorCount(bookmarkId: Int) {
        writableDatabase.execSQL(sqlIncreaseBookmarkErrorCount, arrayOf(bookmarkId.toString()))
    }

    /**
     * Tags the fetched list with the book and user so saveReviewList can store it under the right
     * list; a null response passes through as null.
     */
    private fun loadUserBookReviewList(bookId: String, userVid: String, synckey: Long): Observable<UserBookReviewList?> {
        return SyncUserBookReviewList(bookId, ReviewListType.USER_NOTE.listType, 1, synckey, 0).map { list ->
            list?.bookId = bookId
            list?.userVid = userVid
            list
        }
    }

    /**
     * Uses the fixed book id "no_book", which must match the key built in syncNoBookReviews and
     * resetBookNoteSyncKey for the sync key to line up.
     */
    private fun loadUserNoBookReviewList(userVid: String, synckey: Long): Observable<UserBookReviewList?> {
        return SyncUserNoBookReviewList(userVid, ReviewListType.USER_NOTE.listType, 5, synckey, 0).map { list ->
            list?.bookId = "no_book"
            list?.userVid = userVid
            list
        }
    }

    /**
     * A null cursor gives an empty list; otherwise every row becomes a BookMarkNote with its range
     * parsed, and the cursor is closed by use.
     */
    private fun parseBookMarkNotes(cursor: Cursor?): List<RangeNote> {
        return cursor?.run {
            val result = mutableListOf<RangeNote>()
            use {
                if (it.moveToFirst()) {
                    do {
                        val bookMarkNote = BookMarkNote()
                        bookMarkNote.convertFrom(it)
                        bookMarkNote.parseRange()
                        result.add(bookMarkNote)
                    } while (it.moveToNext())
                }
            }
            result
        } ?: emptyList()
    }

    /**
     * Like parseBookMarkNotes but for review rows, which also need prepareExtra before they are
     * merged.
     */
    private fun parseReviewNotes(cursor: Cursor?): List<RangeNote> {
        return cursor?.run {
            val result = mutableListOf<RangeNote>()
            use {
                if (it.moveToFirst()) {
                    do {
                        val reviewNote = ReviewNote()
                        reviewNote.convertFrom(it)
                        reviewNote.parseRange()
                        reviewNote.prepareExtra()
                        result.add(reviewNote)
                    } while (it.moveToNext())
                }
            }
            result
        } ?: emptyList()
    }

    /**
     * Emits true when saving the fetched review list changed or added data, false for a null list
     * or no change.
     */
    private fun syncMyBookReviewList(bookId: String): Observable<Boolean> {
        val loginVid = AccountManager.getInstance().currentLoginAccountVid
        return of<ListInfoService>().getSynckeyNotNegative(UserBookReviewList.generateListInfoId(loginVid, bookId))
                .flatMap({ synckey ->
                    if (getReviewNotesCount(bookId, loginVid) <= 0) {
                        loadUserBookReviewList(bookId, loginVid, 0)
                    } else {
                        loadUserBookReviewList(bookId, loginVid, synckey)
                    }
                }).map { list ->
                    if (list == null) {
                        false
                    } else {
                        val result = of<ReviewListService>().saveReviewList(list)
                        result.isDataChanged || result.isNewData
                    }
                }.compose(TransformerShareTo("syncMyBookReviewList", bookId))
    }

    /**
     * No-book counterpart of syncMyBookReviewList; unlike it, this always uses the stored sync key
     * even when no local rows exist.
     */
    private fun syncNoBookReviews(): Observable<Boolean> {
        val loginVid = AccountManager.getInstance().currentLoginAccountVid
        return of<ListInfoService>().getSynckeyNotNegative(UserBookReviewList.generateListInfoId(loginVid, "no_book"))
                .flatMap({ synckey ->
                    loadUserNoBookReviewList(loginVid, synckey)
                }).map { list ->
                    if (list == null) {
                        false
                    } else {
                        val result = of<ReviewListService>().saveReviewList(list)
                        result.isDataChanged || result.isNewData
                    }
                }.compose(TransformerShareTo("syncNoBookReviews"))
    }

    /**
     * 添加公众号划线
     */
    fun addMpUnderLine(bookId: String, reviewId: String, range: String, markText: String,
                       style: Int, refMpInfo: RefMpInfo): Observable<String> {
        // Underlines tied to a RefMpInfo are built with type 1 and isRangeChecked set; chapter
        // fields stay at their defaults because addMpBookMark does not send them.
        val bookMark = Bookmark().apply {
            this.bookId = bookId
            this.range = range
            this.markText = markText
            this.refMpReviewId = reviewId
            type = 1
            this.style = style
            isRangeChecked = true
            this.refMpInfo = refMpInfo
        }
        return addBookMark(bookMark)
    }

    /**
     * 添加划线笔记
     */
    fun addUnderLine(bookId: String, chapterUid: Int, chapterIdx: Int, range: String, markText: String, chapterTitle: String, style: Int): Observable<String> {
        // Type 1 marks an underline, matching ADD_BOOK_MARK_TYPE_UNDER_LINE and the type = 1
        // filter in the underline queries.
        val bookMark = Bookmark().apply {
            this.bookId = bookId
            this.range = range
            this.chapterUid = chapterUid
            this.markText = markText
            this.chapterTitle = chapterTitle
            this.chapterIdx = chapterIdx
            type = 1
            this.style = style
        }
        return addBookMark(bookMark)
    }

    /**
     * Null or empty input returns before any SQL runs; otherwise rows of any type with a matching
     * bookMarkId are deleted with no further check.
     */
    fun deleteBookmarkFromDB(underLineIds: List<String>?) {
        if (underLineIds.isNullOrEmpty()) return
        val whereClause = "Bookmark.bookMarkId" + " IN " + SqliteUtil.getInClause(underLineIds)
        writableDatabase.delete("Bookmark", whereClause, null)
    }

    fun deleteBookmarksByBookId(bookId: String) {
        writableDatabase.execSQL(sqlDeleteBookmarksByBookId, arrayOf(bookId))
    }

    /**
     * 获取本地缓存，并进行网络同步
     */
    fun getBookNotes(bookId: String): RenderObservable<MutableList<Note>> {
        // A blank book id selects the no-book notes; RenderObservable receives the local read
        // first and the sync second.
        return if (!bookId.isBlank()) {
            RenderObservable(getLocalBookNotes(bookId), syncBookNotes(bookId))
        } else {
            RenderObservable(getLocalNoBookNotes(), syncNoBookReviews())
        }
    }

    /**
     * Returns only type 0 rows (plain bookmarks) not marked for deletion, ordered by range.
     */
    fun getBookmarks(bookId: String): MutableList<BookMarkNote> {
        val cursor = readableDatabase.rawQuery(sqlQueryBookmarksInBook, arrayOf(bookId))
        val result = mutableListOf<BookMarkNote>()
        cursor?.use { localCursor ->
            if (localCursor.moveToFirst()) {
                do {
                    val bookMarkNote = BookMarkNote()
                    bookMarkNote.convertFrom(localCursor)
                    bookMarkNote.parseRange()
                    result.add(bookMarkNote)
                } while (localCursor.moveToNext())
            }
        }
        return result
    }

    fun getLocalBookNotes(bookId: String): Observable<MutableList<Note>> {
        return Observable.fromCallable {
            val loginVid = AccountManager.getInstance().currentLoginAccountVid
            getBookNotes(bookId, loginVid)
        }
    }

    /**
     * Wraps getMyBookNotesInfo in a BookNotesInfoIntegrationList so it matches the BookList shape;
     * the query runs on subscription.
     */
    fun getMyNotesFromDB(): Observable<BookList<BookNotesInfoIntegration>> {
        return Observable.fromCallable {
            val result = getMyBookNotesInfo()
            val bookNotesInfoList = BookNotesInfoIntegrationList()
            bookNotesInfoList.data = result
            bookNotesInfoList
        }
    }

    fun getUnderLinesInMp(bookId: String): MutableList<BookMarkNote> {
        return commonGetBookMarkNoteFromDB(sqlQueryUnderlinesInBook, arrayOf(bookId))
    }

    fun getUnderLinesInMpReview(bookId: String, reviewId: String): MutableList<BookMarkNote> {
        return commonGetBookMarkNoteFromDB(sqlQueryUnderlinesInMpReview, arrayOf(bookId, reviewId))
    }

    /**
     * A null id gives null; otherwise the first underline with that bookMarkId, or null when none
     * is stored.
     */
    fun getUnderline(bookmarkId: String?): Bookmark? {
        return bookmarkId?.let { getUnderlinesByIds(mutableListOf(it)).firstOrNull() }
    }

    fun getUnderlinesInBookChapter(bookId: String, chapterUid: Int): MutableList<BookMarkNote> {
        return commonGetBookMarkNoteFromDB(sqlQueryUnderlinesInBookChapter, arrayOf(bookId, chapterUid.toString()))
    }

    /**
     * 删除笔记
     */
    fun removeBookmark(bookmark: Bookmark): Observable<Boolean> {
        // The delete marker is written before anything else, so if the process stops before the
        // row is deleted, resendOfflineBookmark finds it with marker 3 and tries again.
        return Observable.just(bookmark).flatMap { _ ->
            bookmark.updateOfflineOptType(writableDatabase, 3)
            // a locally generated id was never sent to the server
            if (bookmark.bookMarkId.startsWith(BOOKMARK_PREFIX)) {
                bookmark.delete(writableDatabase)
                Observable.just(true)
            } else {
                // The local row is deleted only on a successful result, yet the observable reports
                // true in every case, including errors, which onErrorResumeNext swallows.
                RemoveBookmark(bookmark.bookMarkId).map { result ->
                    if (result.isSuccess) {
                        bookmark.delete(writableDatabase)
                    }
                    true
                }.onErrorResumeNext(Observable.just(true))
            }
        }
    }

    /**
     * Null or empty input completes at once with no items; otherwise each bookmark is removed
     * through removeBookmark, with flatMap letting removals run together.
     */
    fun removeBookmarks(bookmarks: List<Bookmark>?): Observable<Any> {
        return if (bookmarks.isNullOrEmpty()) {
            Observable.empty<Any>()
        } else {
            Observable.from(bookmarks).flatMap { bookmark ->
                removeBookmark(bookmark)
            }.compose(TransformerEmptyWithLog<Any>())
        }
    }

    /**
     * Callers may hold local ids that doAddBookMark has since replaced; when not every id was
     * found, each id is mapped through localIdMap and the lookup is run again. For example
     * ["BookMark…"] finds 0 rows, the map yields its new id, and the second query finds it.
     */
    fun removeUnderLines(underLineIds: List<String>) {
        var underlinesByIds = getUnderlinesByIds(underLineIds)
        if (underLineIds.size != underlinesByIds.size) {
            val list = mutableListOf<String>()
            underLineIds.forEach {
                val localBid = of<SingleReviewService>().localIdMap[it]
                if (localBid.isNullOrEmpty()) {
                    list.add(it)
                } else {
                    list.add(localBid)
                }
            }
            underlinesByIds = getUnderlinesByIds(list)
        }
        // Subscribed here and not returned, so the caller gets no result or error.
        removeBookmarks(underlinesByIds).subscribe()
    }

    /**
     * Replays pending offline work in three passes: deletions (marker 3), then additions (marker
     * 2), then style updates (marker 1), each list read once at call time.
     */
    fun resendOfflineBookmark() {
        getOfflineBookmarks(3).let {
            if (it.isNotEmpty()) {
                removeBookmarks(it).subscribe()
            }
        }

        getOfflineBookmarks(2).let {
            if (it.isNotEmpty()) {
                val queue = LinkedBlockingQueue(it)
                // Additions are queued and handed to execTaskOrderedInterval with a 500 ms
                // interval on the background scheduler; any error ends the chain quietly.
                execTaskOrderedInterval(queue, { doAddBookMark(it) }, 500, TimeUnit.MILLISECONDS)
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }.subscribe()
            }
        }

        getOfflineBookmarks(1).let {
            if (it.isNotEmpty()) {
                val queue = LinkedBlockingQueue(it)
                execTaskOrderedInterval(queue, { doUpdateBookmark(it) }, 500, TimeUnit.MILLISECONDS)
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }.subscribe()
            }
        }
    }

    /**
     * Setting the stored sync keys to 0 makes the next syncBookNotes or syncNoBookReviews fetch
     * everything; a key already at 0 or below is left without a write.
     */
    fun resetBookNoteSyncKey(bookId: String) {
        (if (!bookId.isBlank()) {
            Observable.fromCallable {
                // For a real book both the bookmark list key and the user's review list key are
                // reset.
                val bookmarkList = of<ListInfoService>().getListInfo(BookmarkList.generateListInfoId(bookId))
                if (bookmarkList.synckey > 0) {
                    bookmarkList.synckey = 0
                    bookmarkList.updateOrReplace(writableDatabase)
                }

                val userVid = AccountManager.getInstance().currentLoginAccountVid
                val bookReviewList = of<ListInfoService>().getListInfo(UserBookReviewList.generateListInfoId(userVid, bookId))
                if (bookReviewList.synckey > 0) {
                    bookReviewList.synckey = 0
                    bookReviewList.updateOrReplace(writableDatabase)
                }
                return@fromCallable true
            }
        } else {
            Observable.fromCallable {
                val userVid = AccountManager.getInstance().currentLoginAccountVid
                val bookReviewList = of<ListInfoService>().getListInfo(UserBookReviewList.generateListInfoId(userVid, "no_book"))
                if (bookReviewList.synckey > 0) {
                    bookReviewList.synckey = 0
                    bookReviewList.updateOrReplace(writableDatabase)
                }
                return@fromCallable true
            }
        }).subscribeOn(WRSchedulers.background()).subscribe()
    }

    /**
     * A book with no local record completes without emitting, so syncBookNotes then only gets the
     * review result.
     */
    fun syncBookMarkList(bookId: String): Observable<BookmarkList?> {
        return of<BookService>().getLocalBookInfo(bookId).flatMap { book ->
            if (book != null) {
                syncBookMarkList(book).map { bookmarkList ->
                    bookmarkList?.apply {
                        val version = this.book?.version
                        // A non-null, non-zero version in the response is copied onto the local
                        // book and saved, and BookService is asked to check the version change
                        // before the response is handled.
                        if (version != null && version != 0) {
                            book.version = version
                            book.update(writableDatabase)
                            of<BookService>().tryToTriggerBookVersionUpdate(book.bookId, book.version.toString())
                        }
                        // The local book object replaces the response's book before handleResponse
                        // writes the list.
                        this.book = book
                        handleResponse(writableDatabase)
                    }
                    bookmarkList
                }
            } else {
                Observable.empty<BookmarkList>()
            }
        }.compose(TransformerShareTo("syncBookmark", bookId))
    }

    /**
     * The bookmark sync result is treated as true only for a non-null list with content, then the
     * review sync runs after it. buffer(2) gathers both booleans and the result is true if either
     * is true: [false, true] gives true. If the bookmark sync emits nothing, the buffer holds only
     * the review result.
     */
    fun syncBookNotes(bookId: String): Observable<Boolean> {
        return syncBookMarkList(bookId)
                .map { bookMarkList -> bookMarkList != null && !bookMarkList.isContentEmpty() }
                .concatWith(syncMyBookReviewList(bookId))
                .buffer(2)
                .map { it.firstOrNull { it } ?: false }
    }

    /**
     * Fetches the per-book notes summary from the stored sync key and emits whether local data
     * changed; a null response gives false.
     */
    fun syncMyNotes(): Observable<Boolean> {
        return of<ListInfoService>().getSynckeyNotNegative(AccountNotes.generateListInfoId()).flatMap { synckey ->
            SyncNoteBooks(synckey).map { accountNotes ->
                if (accountNotes == null) {
                    false
                } else {
                    val noBookCount = AccountSettingManager.getInstance().getNoBookNotes()
                    // An empty response counts as "nothing left" only when its no-book count
                    // equals the stored one or is -1. If the server key is then ahead, for example
                    // local 10 and server 12, every BookNotesInfo row is deleted and true is
                    // emitted.
                    if (accountNotes.isContentEmpty() && (
                            accountNotes.noBookReviewCount == noBookCount ||
                                    accountNotes.noBookReviewCount == -1)) {
                        if (accountNotes.synckey > synckey) {
                            WRLog.log(Log.INFO, TAG, "notes local synckey:$synckey serverSyncket:${accountNotes.synckey}")
                            writableDatabase.delete("BookNotesInfo", "", null)
                            true
                        } else {
                            accountNotes.handleResponse(writableDatabase)
                        }
                    } else {
                        accountNotes.handleResponse(writableDatabase)
                    }
                }
            }
        }
    }

    /**
     * 修改划线样式
     */
    fun updateBookmark(bookmarkId: String, style: Int): Observable<Boolean> {
        // Translates a possibly stale local id through localIdMap before the lookup, as
        // removeUnderLines does.
        return Observable.fromCallable {
            val localIdMap = of<SingleReviewService>().localIdMap
            val localId = localIdMap[bookmarkId]
            getUnderline(if (localId.isNullOrEmpty()) bookmarkId else localId)
        }.filter { bookmark ->
            if (bookmark == null) {
                WRLog.log(Log.ERROR, TAG, "BookMark is null when updateBookMark:$bookmarkId,$style")
            }
            bookmark != null
        }.map {
            it!!
        }.map { bookmark ->
            bookmark.apply {
                offlineOptType = 1
                this.style = style
                updateOrReplace(writableDatabase)
            }
        }.flatMap { bookmark ->
            doUpdateBookmark(bookmark)
        }
    }

    /**
     * Reads bookmark rows of every type not marked for deletion plus this user's review notes for
     * the book, and merges both with the book through NoteUtils.mergeNotes.
     */
    private fun getBookNotes(bookId: String, loginVid: String): MutableList<Note> {
        val book = of<BookService>().getBook(bookId)
        val bookMarkNotes = parseBookMarkNotes(readableDatabase.rawQuery(sqlQueryBookmarkNotesInBook, arrayOf(bookId)))
        if (bookMarkNotes.isNotEmpty()) {
            WRLog.log(Log.VERBOSE, TAG, "getBookNotes bookMarkNotes,${bookMarkNotes.size}")
        }

        val reviewNotes = parseReviewNotes(readableDatabase.rawQuery(sqlQueryReviewNotesByBookId, arrayOf(bookId, User.generateId(loginVid).toString())))
        if (reviewNotes.isNotEmpty()) {
            WRLog.log(Log.VERBOSE, TAG, "getBookNotes reviewNotes,${reviewNotes.size}")
        }
        return NoteUtils.mergeNotes(book, reviewNotes, bookMarkNotes).toMutableList()
    }

    /**
     * Uses the stored sync key for this book's bookmark list, floored at zero by
     * getSynckeyNotNegative.
     */
    private fun syncBookMarkList(book: Book): Observable<BookmarkList?> {
        return of<ListInfoService>().getSynckeyNotNegative(BookmarkList.generateListInfoId(book.bookId))
                .flatMap { synckey -> BookmarkList(book.bookId, synckey) }
    }

    /**
     * Argument order follows sqlUpdateBookmark: new id, new bookMarkId, new offline marker, then
     * the old id in the WHERE clause.
     */
    private fun updateBookmark(oldId: String, bookMarkId: String, createId: String, offlineOptType: String) {
        writableDatabase.execSQL(sqlUpdateBookmark, arrayOf(createId, bookMarkId, offlineOptType, oldId))
    }

    /**
     * 添加笔记
     */
    fun addBookMark(bookId: String, range: Int, chapterUid: Int, chapterIdx: Int, markText: String, chapterTitle: String): Observable<String> {
        // Type 0 is a plain bookmark, matching ADD_BOOK_MARK_TYPE_BOOK_MARK, and the numeric range
        // is stored as text.
        val bookMark = Bookmark().apply {
            this.bookId = bookId
            this.range = range.toString()
            this.chapterUid = chapterUid
            this.chapterIdx = chapterIdx
            this.markText = markText
            this.chapterTitle = chapterTitle
            type = 0
            style = 0
        }
        return addBookMark(bookMark)
    }

    /**
     * Common entry for all new bookmarks: a prefixed local id and marker 2 are assigned, and the
     * row is written before the push. If the push fails the row stays for resendOfflineBookmark,
     * and removeBookmark can tell by the prefix that it never got a returned id. A null bookmark
     * throws straight away.
     */
    private fun addBookMark(bookmark: Bookmark?): Observable<String> {
        if (bookmark == null) {
            throw IllegalArgumentException("bookmark null")
        }
        bookmark.offlineOptType = 2
        bookmark.bookMarkId = OfflineDomain.generateLocalId(BOOKMARK_PREFIX)
        bookmark.replace(writableDatabase)
        return doAddBookMark(bookmark)
    }

    companion object {
        const val ADD_BOOK_MARK_TYPE_BOOK_MARK = 0
        const val ADD_BOOK_MARK_TYPE_UNDER_LINE = 1
        /**
         * Prefix of local ids; removeBookmark checks it to decide whether a remote removal is
         * needed.
         */
        private const val BOOKMARK_PREFIX = "BookMark"
        private val sqlQueryBookmark = "SELECT ${Bookmark.getAllQueryFields()} FROM Bookmark"
        /**
         * Selects the author's review notes with type 5, bit 256 set in attr, and offline below 3,
         * newest first.
         */
        private val sqlQueryReviewNotesWithoutBook = "SELECT ${Review.getAllQueryFields()},${User.QueryAlias.Author} FROM Review" +
                " LEFT JOIN User AS Author ON Review.author = Author_id" +
                " WHERE Review.offline < 3" +
                " AND Review.attr & 256" +
                " AND Review.author = ? " +
                " AND Review.type = 5" +
                " ORDER BY Review.createTime DESC"
        private val sqlGetMyNotes = "SELECT " + BookService.sqlBookBriefItems +
                "," + BookNotesInfo.getAllQueryFields() +
                "," + BookExtra.getAllQueryFields() +
                " FROM BookNotesInfo,Book" +
                " LEFT JOIN BookExtra" +
                " ON Book.bookId = BookExtra.bookId" +
                " WHERE Book.id=BookNotesInfo.book" +
                " AND (BookNotesInfo.noteCount > 0 " +
                "OR BookNotesInfo.reviewCount > 0 " +
                "OR BookNotesInfo.bookmarkCount > 0)" +
                " ORDER BY BookNotesInfo.sort DESC"
        /**
         * Joins reviews to their book by bookId and to the author; takes rows with type below 28,
         * bit 256 set, and offline below 3, for one author.
         */
        private val sqlQueryReviewNotesByBookId = "SELECT ${Review.getListQueryAllFields()}, " +
                "${User.QueryAlias.Author},${Book.getQueryFields("id", "bookId")}" +
                " FROM Review INNER JOIN Book" +
                " ON Review.book = Book.id" +
                " LEFT JOIN User AS Author ON Review.author = Author_id" +
                " WHERE Review.offline < 3" +
                " AND Review.attr & 256" +
                " AND Review.type<28" +
                " AND Book.bookId = (?)" +
                " AND Review.author = ? "
        /**
         * No type filter, so both bookmarks and underlines are returned.
         */
        private val sqlQueryBookmarkNotesInBook = "$sqlQueryBookmark WHERE Bookmark.offline < 3" +
                " AND Bookmark.bookId = (?)"
        private val sqlQueryUnderline = "SELECT ${Bookmark.getAllQueryFields()} FROM Bookmark"
        /**
         * The #ids# token must be replaced before the query runs; see getUnderlinesByIds.
         */
        private val sqlQueryUnderlinesByIds = "$sqlQueryUnderline " +
                "WHERE Bookmark.type = 1" +
                " AND Bookmark.bookMarkId IN #ids# "
        private val sqlQueryUnderlinesInBookChapter = "$sqlQueryUnderline WHERE  Bookmark.offline < 3" +
                " AND Bookmark.type = 1" +
                " AND Bookmark.bookId = (?) AND Bookmark.chapterUid = (?)" +
                " ORDER BY Bookmark.range"
        private val sqlQueryUnderlinesInBook = "$sqlQueryUnderline WHERE  Bookmark.offline < 3" +
                " AND Bookmark.type = 1" +
                " AND Bookmark.bookId = (?)" +
                " ORDER BY Bookmark.range"
        private val sqlQueryUnderlinesInMpReview = "$sqlQueryUnderline" +
                " WHERE  Bookmark.offline < 3 " +
                " AND Bookmark.type = 1" +
                " AND Bookmark.bookId = (?) AND Bookmark.refMpReviewId = (?)" +
                " ORDER BY Bookmark.range"
        private var sqlDeleteBookmarksByBookId = "DELETE FROM Bookmark WHERE Bookmark.bookId = ?"
        private val sqlQueryBookmarksInBook = "$sqlQueryBookmark WHERE  Bookmark.offline < 3" +
                " AND Bookmark.type = 0" +
                " AND Bookmark.bookId = (?)" +
                " ORDER BY Bookmark.range"
        private var sqlUpdateBookmark = "UPDATE Bookmark " +
                "SET id = (?),bookMarkId = (?),offline = (?) " +
                "WHERE id = (?)"
        /**
         * Marker value is bound at run time; rows that have failed three or more times are left
         * out.
         */
        private val sqlQueryOfflineBookmarks = "$sqlQueryBookmark WHERE  Bookmark.offline = (?)" +
                " AND Bookmark.errorCount < 3"
        /**
         * Keyed by the numeric id column, not bookMarkId.
         */
        private var sqlIncreaseBookmarkErrorCount = "UPDATE Bookmark " +
                "SET errorCount = errorCount + 1 WHERE id = (?)"
    }
}
