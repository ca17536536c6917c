/*
 * Reads and stores another user's bookshelf in the local database, and syncs it from a shelf
 * request made through the delegated BaseFriendShelfService. getFriendShelf pairs two observables:
 * one that builds a FriendShelf from local tables, and one that refreshes those tables. The
 * refresh runs only when the response's synckey is newer than the stored one. It then rewrites the
 * FriendShelfItem, ShelfInfo, ProfilePublishBook and Recent rows inside one transaction. Reads go
 * through the SQL strings in the companion object, and each cursor is closed with use except the
 * one returned by getLectureAndPublishBookCursor.
 */
package com.tencent.calvaza.profile.model

import android.database.Cursor
import android.util.Log

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.ShelfHelper
import com.tencent.calvaza.shelfservice.domain.ShelfLectureBook
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.FriendShelfItem
import com.tencent.calvaza.model.domain.LectureBook
import com.tencent.calvaza.model.domain.ProfilePublishBook
import com.tencent.calvaza.model.domain.Recent
import com.tencent.calvaza.model.domain.ShelfInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.WRLog

import rx.Observable

/**
 * Members of BaseFriendShelfService that are not declared here are forwarded to impl, including
 * the three-argument FriendShelf call used by syncSomeoneShelf.
 */
class FriendShelfService(impl: BaseFriendShelfService) : CalvaZaKotlinService(), BaseFriendShelfService by impl {

    private fun getFriendShelfItem(vid: String, bookId: String, type: Int = 0): FriendShelfItem? {
        // The bookId matches Book.bookId through the join, not FriendShelfItem.book. Only the
        // first matching row is converted, and an empty result gives null.
        return readableDatabase.rawQuery(sqlGetFriendShelfItem, arrayOf(vid, bookId, type.toString()))?.use { cursor ->
            if (cursor.moveToFirst()) {
                FriendShelfItem().apply {
                    convertFrom(cursor)
                }
            } else null
        }
    }

    /**
     * Lecture items are stored under type 1, so a book can have one regular row and one lecture
     * row for the same user.
     */
    private fun getFriendShelfLectureItem(vid: String, bookId: String): FriendShelfItem? = getFriendShelfItem(vid, bookId, 1)

    private fun getLecturePublishBooks(userVid: String?, readType: Int): List<ProfilePublishBook> {
        val lectureBooks = ArrayList<ProfilePublishBook>()
        // A null or empty vid returns an empty list without querying.
        if (userVid.isNullOrEmpty()) return lectureBooks
        // The shared query has no LIMIT of its own, so readType is appended as the row limit.
        // getLocalFriendsShelf passes 4, which keeps at most four rows, highest sort first.
        val cursor = readableDatabase.rawQuery("$sqlQueryUserLectureAndPublishBooksByUserVid LIMIT $readType", arrayOf(userVid))
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val value = ProfilePublishBook()
                    value.convertFrom(it)
                    lectureBooks.add(value)
                } while (it.moveToNext())
            }
        }
        return lectureBooks
    }

    // category: 2 = recent, 4 = common, 8 = finished reading
    private fun saveFriendShelfBook(book: ShelfBook, vid: String, category: Int) {
        val bookId = book.bookId
        if (bookId.isNullOrEmpty()) return
        // When a row already exists for this vid, bookId and type 0, it is reused, so flags add
        // up. A book listed as both recent and finished ends with recent, finish and finishReading
        // all true after two calls.
        val friendShelfItem = getFriendShelfItem(vid, bookId) ?: FriendShelfItem()
        friendShelfItem.run {
            this.book = book
            this.vid = vid
            this.type = 0
            this.readUpdateTime = book.readUpdateTime
            // Any category other than 2, 4 or 8 still saves the book and readUpdateTime but sets
            // no flag.
            when (category) {
                2 -> {
                    this.recent = true
                }
                4 -> {
                    this.common = true
                }
                8 -> {
                    this.finish = true
                    this.finishReading = true
                }
            }
        }
        friendShelfItem.updateOrReplaceAll(writableDatabase)
    }

    private fun saveFriendShelfLectureBook(book: ShelfLectureBook, vid: String, category: Int) {
        val bookId = book.bookId
        // Unlike saveFriendShelfBook, there is no empty-bookId check here.
        val friendShelfItem = getFriendShelfLectureItem(vid, bookId) ?: FriendShelfItem()
        friendShelfItem.run {
            this.book = book
            this.vid = vid
            this.type = 1
            // Lecture rows sort by lectureReadUpdateTime rather than readUpdateTime.
            this.readUpdateTime = book.lectureReadUpdateTime
            when (category) {
                2 -> {
                    this.recent = true
                }
                4 -> {
                    this.common = true
                }
                8 -> {
                    this.finish = true
                    this.finishReading = true
                }
            }
        }
        friendShelfItem.updateOrReplaceAll(writableDatabase)
    }

    fun deleteFriendShelfItems(userVid: String) {
        // Both deletes share one transaction, so neither table is cleared alone. Inside
        // syncSomeoneShelf this transaction is nested in the outer one.
        writableDatabase.beginTransactionNonExclusive()
        try {
            writableDatabase.execSQL(sqlDeleteShelfInfoByUserVid, arrayOf(userVid))
            writableDatabase.execSQL(sqlDeleteFriendShelfItemByUserVid, arrayOf(userVid))
            writableDatabase.setTransactionSuccessful()
        } finally {
            writableDatabase.endTransaction()
        }
    }

    fun getFriendProfileShelfBook(vid: String, count: Int, category: Int): List<ShelfBook> {
        val fromProfilePage = UserHelper.isLoginUser(vid)
        // On the logged-in user's own profile, category 4 always returns an empty list.
        if (category == 4 && fromProfilePage) {
            return ArrayList()
        }
        // Int.MAX_VALUE is passed by getLocalFriendsShelf as "no limit"; the SQL LIMIT then
        // becomes SHELF_MAX_BOOK_COUNT, while the loop bound stays count.
        val profileShelfWillShowCount = if (count == Int.MAX_VALUE) ShelfService.SHELF_MAX_BOOK_COUNT else count
        // category is matched as a bit against FriendShelfItem.intergrateAttr. Rows come newest
        // readUpdateTime first.
        return readableDatabase.rawQuery(sqlGetFriendProfileShelfBook, arrayOf(vid, category.toString(), profileShelfWillShowCount.toString()))?.use { cursor ->
            val books = ArrayList<ShelfBook>()
            if (cursor.moveToFirst()) {
                // Columns are looked up by their table-qualified names, with dots replaced by
                // underscores.
                val finishReadingIndex = "FriendShelfItem.finishReading".replace(".", "_")
                val typeIndex = "FriendShelfItem.type".replace(".", "_")
                do {
                    val book = ShelfBook()
                    book.convertFrom(cursor)
                    book.readingFinished = cursor.getInt(cursor.getColumnIndex(finishReadingIndex)) > 0
                    // On the logged-in user's own profile, category 8 skips books whose
                    // isFinishReading is false. Because SQL already limited the rows, this can
                    // return fewer than count. For example, with count 4 and one skipped row out
                    // of four, 3 books come back.
                    if (!fromProfilePage || category != 8 || book.isFinishReading) {
                        book.shelfType = cursor.getInt(cursor.getColumnIndex(typeIndex))
                        if (!fromProfilePage) {
                            // Other users' books are shown with secret cleared.
                            book.secret = false
                        }
                        books.add(book)
                    }
                } while (books.size < count && cursor.moveToNext())
            }
            books
        } ?: ArrayList()
    }

    fun getFriendShelf(userVid: String,
                       briefly: Boolean,
                       onlyFriendShelf: Boolean,
                       count: Int): RenderObservable<FriendShelf> {
        val localObservable = getLocalFriendsShelf(userVid, briefly, onlyFriendShelf, count)
        // A brief view syncs the brief shelf, and a full view syncs the complete one.
        val syncObservable = syncSomeoneShelf(userVid, !briefly)
        return RenderObservable(localObservable, syncObservable)
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    fun getLectureAndPublishBookCursor(userVid: String): Cursor = readableDatabase.rawQuery(sqlQueryUserLectureAndPublishBooksByUserVid, arrayOf(userVid))

    fun getLocalFriendsShelf(userVid: String, briefly: Boolean, onlyFriendShelf: Boolean, count: Int = 0): Observable<FriendShelf> {
        return Observable.fromCallable {
            TAG
            // With no stored ShelfInfo for the user, the observable emits null instead of a shelf.
            val localShelfInfo = getShelfInfoByUserVid(userVid) ?: return@fromCallable null
            val shelf = FriendShelf()

            // briefly caps each list at 4. Otherwise a positive count is used, and 0 or less means
            // Int.MAX_VALUE.
            val profileShelfLimitCount = if (briefly) PROFILE_SHELF_SHOW_COUNT else if (count > 0) count else Int.MAX_VALUE
            shelf.bookList = getFriendProfileShelfBook(userVid, profileShelfLimitCount, 2)
            // Counts take the larger of the stored total and the number of rows loaded, so a stale
            // stored count never shows fewer than the visible list.
            shelf.recentBookCount = Math.max(shelf.bookList.size, localShelfInfo.recentBookCount)
            val user = WRKotlinService.of<UserService>().getUserByUserVid(userVid)
            shelf.isVip = user?.isV ?: false

            // Users with isV set who have published or lecture books get that list instead of the
            // finished, common and recent sections, unless onlyFriendShelf is set.
            if (user?.isV == true && (localShelfInfo.publishedBookCount > 0 || localShelfInfo.lectureBookCount > 0) && !onlyFriendShelf) {
                val tempList = getLecturePublishBooks(userVid, 4)
                shelf.publishedBooks = ShelfHelper.convertProfilePublishToShelfBooks(userVid, tempList)
                // For example, 2 published plus 3 lecture books stored, with 4 rows loaded, gives
                // max(5, 4) = 5.
                shelf.publishedBookCount = Math.max(localShelfInfo.publishedBookCount + localShelfInfo.lectureBookCount, tempList.size)
            } else {
                shelf.finishReadBooks = getFriendProfileShelfBook(userVid, profileShelfLimitCount, 8)
                shelf.finishReadBookCount = Math.max(localShelfInfo.finishReadBookCount, shelf.finishReadBooks.size)
                shelf.commonReadBooks = getFriendProfileShelfBook(userVid, profileShelfLimitCount, 4)
                shelf.commonReadBookCount = Math.max(localShelfInfo.commonReadBookCount, shelf.commonReadBooks.size)
                shelf.recent = getRecentsByUserVid(userVid)
            }

            // This reads the user a second time; shelf.friend may be null when no user row exists.
            shelf.friend = WRKotlinService.of<UserService>().getUserByUserVid(userVid)
            TAG
            shelf
        }
    }

    fun getRecentsByUserVid(userVid: String): List<Recent> {
        val recentList = readableDatabase.rawQuery(sqlQueryGetRecentsByUserVid, arrayOf(userVid))
        val recents = ArrayList<Recent>()
        recentList?.use {
            if (it.moveToFirst()) {
                do {
                    val recent = Recent()
                    recent.convertFrom(it)
                    recents.add(recent)
                } while (it.moveToNext())
            }
        }
        // Rows come ordered by Recent.type. The LEFT JOIN keeps recents that have no Book row.
        return recents
    }

    fun getShelfInfoByUserVid(userVid: String): ShelfInfo? {
        return readableDatabase.rawQuery(sqlQueryGetShelfInfoByUserVid, arrayOf(userVid))?.use {
            // Only the first row is used, and no row gives null.
            if(it.moveToFirst()) ShelfInfo().apply{ convertFrom(it) } else null
        }
    }

    fun syncSomeoneShelf(userVid: String, isComplete: Boolean): Observable<Boolean> {
        return Observable.fromCallable {
            val shelfInfo: ShelfInfo? = getShelfInfoByUserVid(userVid)
            // A missing row becomes a blank ShelfInfo, so the request below always has synckeys to
            // send.
            shelfInfo ?: ShelfInfo()

        }.flatMap { curShelfInfo ->
            FriendShelf(userVid,
                    if (isComplete) 0 else 4,
                    if (isComplete) curShelfInfo.completeSynckey else curShelfInfo.briefSynckey).map { shelf ->

                val synckey = shelf.synckey
                // The stored key compared here is the same one sent in the request: the complete
                // key when isComplete is true, otherwise the brief key.
                val curSynckey = if (isComplete) curShelfInfo.completeSynckey else curShelfInfo.briefSynckey
                // A response whose synckey is not greater than the stored one leaves the database
                // untouched and emits false.
                if (synckey > curSynckey) {
                    writableDatabase.beginTransactionNonExclusive()
                    try {
                        // This clears the user's FriendShelfItem and ShelfInfo rows first, so each
                        // saveFriendShelfBook below starts from empty rows and only merges flags
                        // within this response. ProfilePublishBook and Recent rows are not
                        // cleared; they are only upserted.
                        deleteFriendShelfItems(userVid)
                        for (book in shelf.recentLectureBooks) {
                            saveFriendShelfLectureBook(book, userVid, 2)
                        }

                        for (book in shelf.recentBooks) {
                            saveFriendShelfBook(book, userVid, 2)
                        }

                        for (book in shelf.commonReadBooks) {
                            saveFriendShelfBook(book, userVid, 4)
                        }

                        for (book in shelf.finishReadBooks) {
                            saveFriendShelfBook(book, userVid, 8)
                        }

                        // Books and their stats are paired by index, and the shorter list sets the
                        // count. For example, 5 published books with 3 stats store only the first
                        // 3.
                        val minStatCount = Math.min(shelf.publishedBooks.size, shelf.publishedBooksStat.size)
                        for (i in 0 until minStatCount) {
                            val book = shelf.publishedBooks[i]
                            val lectureBook = ProfilePublishBook()
                            lectureBook.userVid = userVid
                            lectureBook.type = 0
                            lectureBook.book = book
                            lectureBook.readingCount = shelf.publishedBooksStat[i].readingCount
                            lectureBook.sort = shelf.publishedBooksStat[i].sort
                            lectureBook.updateOrReplaceAll(writableDatabase)
                        }

                        // Lecture books are stored with type 1 and linked to their stat object
                        // through lecture.
                        val lectureMinStatCount = Math.min(shelf.lectureBooks.size, shelf.lectureBooksStat.size)
                        for (i in 0 until lectureMinStatCount) {
                            val book = shelf.lectureBooks[i]
                            val lectureBookStat = shelf.lectureBooksStat[i]
                            lectureBookStat.userVid = userVid
                            lectureBookStat.book = book

                            val lectureBook = ProfilePublishBook()
                            lectureBook.userVid = userVid
                            lectureBook.type = 1
                            lectureBook.book = book
                            lectureBook.lecture = lectureBookStat
                            lectureBook.sort = lectureBookStat.sort
                            lectureBook.updateOrReplaceAll(writableDatabase)
                        }

                        // Reusing curShelfInfo keeps the synckey that is not being updated, so
                        // after the delete above the other key is written back unchanged.
                        val friendShelfInfo = curShelfInfo
                        friendShelfInfo.userVid = userVid
                        friendShelfInfo.commonReadBookCount = shelf.commonReadBookCount
                        friendShelfInfo.finishReadBookCount = shelf.finishReadBookCount
                        friendShelfInfo.lectureBookCount = shelf.lectureBookCount
                        friendShelfInfo.publishedBookCount = shelf.publishedBookCount
                        // The stored recentBookCount comes from the response's shelfBookCount.
                        friendShelfInfo.recentBookCount = shelf.shelfBookCount

                        if (isComplete) {
                            friendShelfInfo.completeSynckey = shelf.synckey
                        } else {
                            friendShelfInfo.briefSynckey = shelf.synckey
                        }
                        friendShelfInfo.updateOrReplaceAll(writableDatabase)

                        for (recent in shelf.recent) {
                            recent.userVid = userVid
                            recent.updateOrReplaceAll(writableDatabase)
                        }
                        writableDatabase.setTransactionSuccessful()
                    } catch (e: Exception) {
                        WRLog.log(Log.ERROR, TAG, "Failed sync user $userVid shelf", e)
                    } finally {
                        writableDatabase.endTransaction()
                    }
                    true
                } else {
                    false
                }

            }
        }
    }

    companion object {
        /**
         * Used as the per-section cap when the shelf is loaded briefly.
         */
        private const val PROFILE_SHELF_SHOW_COUNT = 4

        private val sqlQueryGetShelfInfoByUserVid = "SELECT " + ShelfInfo.getAllQueryFields() +
                " FROM " + "ShelfInfo" +
                " WHERE " + "userVid" + " = ?"

        private var sqlDeleteShelfInfoByUserVid = "DELETE FROM ShelfInfo WHERE ShelfInfo.userVid = ? "
        private const val sqlDeleteFriendShelfItemByUserVid = " DELETE FROM FriendShelfItem WHERE FriendShelfItem.vid = ? "

        /**
         * The third parameter is the row limit. getFriendProfileShelfBook binds it as a string.
         */
        private val sqlGetFriendProfileShelfBook = "SELECT " + BookService.sqlBookBriefItems + "," + FriendShelfItem.getAllQueryFields() +
                " FROM " + "Book" + "," + "FriendShelfItem" +
                " WHERE " + "Book.id" + " = " + "FriendShelfItem.book" +
                " AND " + "FriendShelfItem.vid" + " = ? " +
                " AND " + "FriendShelfItem.intergrateAttr" + " & ? " +
                " > 0 " +
                " ORDER BY " + "FriendShelfItem.readUpdateTime" + " DESC" +
                " LIMIT " + "?"

        /**
         * The parameters are, in order: FriendShelfItem.vid, Book.bookId and FriendShelfItem.type.
         */
        private val sqlGetFriendShelfItem = "SELECT " + FriendShelfItem.getAllQueryFields() + "," +
                BookService.sqlBookBriefItems +
                " FROM " + "FriendShelfItem" +
                " JOIN " + "Book" +
                " ON " + "FriendShelfItem.book" + " = " + "Book.id" +
                " WHERE " + "FriendShelfItem.vid" + " = ? " +
                " AND " + "Book.bookId" + " = ? " +
                " AND " + "FriendShelfItem.type" + " = ?"

        private val sqlQueryGetRecentsByUserVid = "SELECT " + Recent.getAllQueryFields() +
                ", " + Book.getQueryFields("id", "bookId", "title", "author", "cover", "format", "soldout", "type", "star") +
                " FROM " + "Recent" +
                " LEFT JOIN " + "Book" +
                " ON " + "Recent.book" + " = " + "Book.id" +
                " WHERE " + "Recent.userVid" + " = ? " +
                " ORDER BY " + "Recent.type"

        /**
         * The LEFT JOINs keep ProfilePublishBook rows that have no Book or LectureBook row.
         * Callers append their own LIMIT after the ORDER BY.
         */
        private val sqlQueryUserLectureAndPublishBooksByUserVid = "SELECT " + ProfilePublishBook.getAllQueryFields() +
                "," + LectureBook.getQueryFields("id", "userVid",
                "lectureCount", "listenCount",
                "likeCount", "commentCount") +
                "," + BookService.sqlBookBriefItems +
                " FROM " + "ProfilePublishBook" +
                " LEFT JOIN " + "Book" +
                " ON " + "ProfilePublishBook.book" + " = " + "Book.id" +
                " LEFT JOIN " + "LectureBook" +
                " ON " + "ProfilePublishBook.lecture" + " = " + "LectureBook.id" +
                " WHERE " + "ProfilePublishBook.userVid" + " = ? " +
                " ORDER BY " + "ProfilePublishBook.sort" + " DESC"
    }
}
