package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isUpload
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.FriendShelfItem
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import moai.storage.Domain
import rx.Observable
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashSet
import kotlin.math.max

class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {

    override val homeShelfArchiveBooks: Observable<List<ArchiveBooks>>
        get() = Observable.fromCallable { loadHomeShelfArchiveBooks() }

    /**
     * Always returns null. The Void? return type suits a callable wrapper. When no item matches
     * the vid, bookId and type, nothing is written and no watcher fires.
     */
    private fun updateShelfBookReadTimeInDB(bookId: String, type: Int, readDate: Date): Void? {
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        val database = writableDatabase
        val shelfItem = getShelfItem(currentLoginAccountVid, bookId, type)
        if (shelfItem != null) {
            shelfItem.readUpdateTime = readDate
            // Setting readUpdateTime also clears the item's update flag before saving.
            shelfItem.update = false
            shelfItem.update(database)
            // The global timestamp and the watcher notice happen only after a row was actually
            // updated.
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
        }
        return null
    }

    override fun addBookToShelf(book: Book?, type: Int, checkShelfLimit: Boolean, promptId: String): Observable<Boolean> {
        return addBookToShelfByBookId(book?.bookId, type, checkShelfLimit, promptId)
    }

    override fun addBookToShelfByBookId(bookId: String?, type: Int, checkShelfLimit: Boolean, promptId: String): Observable<Boolean> {
        if (bookId.isNullOrEmpty()) {
            WRLog.log(6, TAG, "bookId is null")
            return Observable.just(false)
        }
        WRLog.log(3, TAG, "addBookToShelf [$bookId] type:$type")
        return if (type == 3) {
            // Album items are not added through this path
            Observable.just(false)
        } else {
            addBooksToShelf(mutableListOf(bookId), null, promptId, true, checkShelfLimit)
        }
    }

    override fun addLocalBookToBookShelf(localBook: Book) {
        val item = ShelfItem()
        item.book = localBook
        // Local books always go to the main shelf: type 0 and archiveId 0, with a read time of
        // now.
        item.type = 0
        item.vid = AccountManager.getInstance().currentLoginAccountVid
        item.archiveId = 0
        item.readUpdateTime = Date(System.currentTimeMillis())
        item.updateOrReplaceAll(writableDatabase)
    }

    fun afterRemoveShelfItems(bookIds: List<String>, archiveIds: List<Int>, albumBookIds: List<String>) {
        val currentLoginAccountVid = AccountManager.getInstance().currentLoginAccountVid
        if (bookIds.isNotEmpty()) {
            // Type 0 holds ordinary books and type 3 holds albums, so the two id lists are removed
            // separately.
            removeShelfItems(bookIds, currentLoginAccountVid, 0)
        }
        if (albumBookIds.isNotEmpty()) {
            removeShelfItems(albumBookIds, currentLoginAccountVid, 3)
        }
        if (archiveIds.isNotEmpty()) {
            deleteArchives(archiveIds)
        }
    }

    override fun archiveBooks(vid: String, bookIds: List<String>?, albumIds: List<String>?, archiveId: Int, toRemove: Boolean) {
        if (!bookIds.isNullOrEmpty()) {
            archiveDBBooks(bookIds, vid, 0, archiveId, toRemove)
        }
        if (!albumIds.isNullOrEmpty()) {
            // Album shelf items are stored with the "ALBUM_" prefix
            archiveDBBooks(albumIds.map { "ALBUM_$it" }, vid, 3, archiveId, toRemove)
        }
    }

    override fun archiveShelf(bookIds: List<String>, albumIds: List<String>, archiveId: Int, archiveName: String): Observable<Boolean> {
        WRLog.log(3, TAG, "bookIds:$bookIds, archiveShelf:$archiveId, archiveName:$archiveName")
        // Archive 0 is always sent with an empty name, whatever name the caller gave. The original
        // name still goes to the subscribe hook.
        return doArchiveShelf(bookIds, albumIds, archiveId, if (archiveId == 0) "" else archiveName)
            .doOnSubscribe { onArchiveShelfSubscribe(archiveId, archiveName, bookIds, albumIds) }
    }

    fun bookIdToAlbumId(bookId: String?): String? {
        // Strips the 6-character "ALBUM_" prefix that archiveBooks adds, so "ALBUM_42" gives "42".
        // Any other id gives null.
        return if (bookId != null && bookId.startsWith("ALBUM_")) bookId.substring(6) else null
    }

    override fun deleteArchive(archiveId: Int, shelfBooks: List<ShelfBook>?): Observable<Boolean> {
        return doDeleteArchive(archiveId).doOnSubscribe { onDeleteArchiveSubscribe(shelfBooks, archiveId) }
    }

    override fun deleteArchives(archiveIds: List<Int>) {
        val inClause = SqliteUtil.getInClause(archiveIds)
        writableDatabase.execSQL("DELETE FROM Archive WHERE archiveId IN $inClause")
        // Uses the same IN clause as the Archive delete, so shelf items leave exactly the archives
        // that were removed.
        writableDatabase.execSQL(sqlUnArchiveShelf + inClause)
        WRLog.log(3, TAG, "deleteArchives: $inClause")
    }

    fun deleteShelfItem(ignoreBookIds: List<String>?, vid: String) {
        // Fire-and-forget on a background thread. Errors are logged at level 5 and swallowed, so
        // the caller never learns the outcome.
        Observable.fromCallable { doDeleteShelfItem(vid, ignoreBookIds) }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext { throwable ->
                WRLog.log(5, TAG, "deleteShelfItem: $vid error", throwable)
                Observable.empty<Unit>()
            }
            .subscribe()
    }

    override fun getArchiveByArchiveId(vid: String, archiveId: Int, count: Int): ArchiveBooks? {
        var books: ArchiveBooks? = null
        readableDatabase.rawQuery(sqlGetShelfListOrderedByArchiveId, arrayOf(vid, archiveId.toString()))?.use { cursor ->
            books = if (cursor.moveToFirst()) {
                ArchiveBooks(archiveId).also { archive ->
                    if (archiveId == 0) {
                        // Archives 0 and 1 get fixed names. Other ids keep whatever name
                        // ArchiveBooks holds by default.
                        archive.archiveName = "\u4e66\u67b6"
                    }
                    if (archiveId == 1) {
                        archive.archiveName = "\u5f52\u6863"
                    }
                    fillArchive(cursor, archive, count)
                }
            } else {
                null
            }
        }
        // Archive 0 is never null, even with no rows. Any other archive with no rows returns null.
        if (archiveId == 0 && books == null) {
            books = ArchiveBooks(archiveId).apply { archiveName = "\u4e66\u67b6" }
        }
        return books
    }

    override fun getLocalMyShelf(vid: String, count: Int): Observable<HomeShelf> {
        return Observable.fromCallable {
            loadLocalMyShelf(vid, count) }.map { shelf ->
           processLocalMyShelf(vid, shelf)
        }
    }

    fun getMyShelfAlbumListForSyncUpdate(vid: String): Set<String>? {
        // Returns at most the 500 most recently read album ids. It returns null only when the
        // cursor itself is null.
        val cursor = readableDatabase.rawQuery(
            "SELECT albumId FROM ShelfItem WHERE type = 3 AND vid = ? AND albumId IS NOT NULL ORDER BY readUpdateTime DESC LIMIT ?",
            arrayOf(vid, "500")
        ) ?: return null
        val set = HashSet<String>()
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    try {
                        // A row that fails to read is logged and skipped. Duplicate album ids
                        // collapse in the set.
                        set.add(it.getString(0))
                    } catch (th: Throwable) {
                        WRLog.log(5, "LightKotlin", "map: failed")
                    }
                } while (it.moveToNext())
            }
        }
        return set
    }

    override fun getMyShelfBookCount(): Int {
        val count:Int=KVShelfIndexIdInfo(AccountManager.getInstance().currentLoginAccountVid).shelfCount

        val rawQuery = readableDatabase.rawQuery("SELECT COUNT(*)  FROM ShelfItem WHERE ShelfItem.vid = ? ", arrayOf<String>(AccountManager.getInstance().currentLoginAccountVid))
        if ((rawQuery == null) ) {
            return count
        }
        try {
            if (!rawQuery.moveToFirst()) {
                return count
            }
            // Takes the larger of the cached KV count and the live row count. For example, KV 120
            // and DB 80 give 120. A null or empty cursor falls back to the KV value.
            return max(count, rawQuery.getInt(0))
        } finally {
            rawQuery.close()
        }
    }

    /**
     * 获取书架上要预加载的图书列表
     */
    override fun getMyShelfBooksForPreload(count: Int): Observable<List<Book>> {
        return Observable.from(getMyShelfBookListForPreload(AccountManager.getInstance().currentLoginAccountVid, count))
            .filter { book -> isPreloadable(book) }
            .toList()
    }

    override fun getMyHomeShelfForSelect(): HomeShelf {
        return getHomeShelf(AccountManager.getInstance().currentLoginAccountVid)
    }

    override fun getMyShelf(): RenderObservable<HomeShelf> {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        // Pairs the local shelf load with a sync for the same vid, both read once here.
        return RenderObservable(getLocalMyShelf(vid), syncMyShelf(vid, false))
    }

    override fun getMyShelfForSelect(): List<ShelfBook> {
        return getShelfForSelect(AccountManager.getInstance().currentLoginAccountVid)
    }

    override fun getShelfBooksByUpdateTime(dateLimit: Date, count: Int): List<ShelfBook> {
        var shelfItem: ShelfItem
        val arrayList = ArrayList<ShelfBook>()
        val rawQuery = readableDatabase.rawQuery(sqlGetShelfListOrdered, arrayOf<String>(currentUserVid))
        if ((rawQuery == null)) {
            return arrayList
        }
        try {
            if (!rawQuery.moveToFirst()) {
                return arrayList
            }
            // Joined columns are named with '_' instead of '.'
            val shelfItemColumnIndex: Int = rawQuery.getColumnIndex("ShelfItem.id".replace(".", "_"))
            val bookColumnIndex: Int = rawQuery.getColumnIndex("Book.id".replace(".", "_"))
            do {
                // Once count entries are collected, the cursor is still walked to the end, but no
                // more rows are added.
                if (arrayList.size < count) {
                    val bookAndShelfItem = ShelfCache.getBookAndShelfItem(rawQuery, shelfItemColumnIndex, bookColumnIndex)
                    shelfItem = bookAndShelfItem.second as ShelfItem
                    val shelfBook = ShelfBook()
                    shelfBook.cloneFrom(bookAndShelfItem.first as Domain)
                    val bookId = shelfBook.bookId
                    if (((bookId != null) && !bookId.isEmpty())) {
                            // A book is kept only when it is not an MP floating, subscribe,
                            // collect or story-feed book, is supported, has a non-null updateTime
                            // strictly after dateLimit, is updating, and is not an upload. A book
                            // with a null or empty bookId is skipped before this check.
                            if (!(isMpFloating(shelfBook) || isMpSubscribe(shelfBook) || isStoryFeedBook(shelfBook) || isMpCollect(shelfBook) || !isSupportBook(shelfBook) || shelfBook.updateTime == null || !shelfBook.updateTime!!.after(dateLimit) || !isUpdating(shelfBook)) && !isUpload(shelfBook)) {
                                // Read time, update flag and type come from the shelf row, not the
                                // book row.
                                shelfBook.readUpdateTime = shelfItem.readUpdateTime
                                shelfBook.update = shelfItem.update
                                shelfBook.shelfType = shelfItem.type
                                arrayList.add(shelfBook)
                            }
                    }
                }
            } while (rawQuery.moveToNext())
        } finally {
            rawQuery.close()
        }
        return arrayList
    }

    override fun getShelfForSelect(vid: String): List<ShelfBook> {
        val rawQuery = readableDatabase.rawQuery(sqlGetShelfBookForSelect, arrayOf<String>(vid))
        val arrayList: MutableList<ShelfBook> = ArrayList<ShelfBook>()
        var shelfBook: ShelfBook? = null
        if (rawQuery != null) {
            try {
                if (rawQuery.moveToFirst()) {
                    do {
                        val bookAndShelfItem = ShelfBook()
                        bookAndShelfItem.convertFrom(rawQuery)
                        // Every row is marked shelfType 0 regardless of the stored type.
                        bookAndShelfItem.shelfType=0
                        arrayList.add(bookAndShelfItem)
                    } while (rawQuery.moveToNext())
                }
            } finally {
                rawQuery.close()
            }
        }
        // Only the first MP-collect entry is found and removed. Any later ones stay in the list.
        val it = arrayList.iterator()
        while (true) {
            if (it.hasNext()) {
                val next = it.next()

                if (isMpCollect(next)) {
                    shelfBook = next
                    break
                }
            } else {
                break
            }}
        val shelfBook2 = shelfBook
        if (shelfBook2 != null) {
            arrayList.remove(shelfBook2)
        }
        // Sorting happens after the removal, so the comparator never sees that entry.
        Collections.sort(arrayList, ShelfBookIsTopAndReadUpdateTimeComparator())
        return arrayList
    }

    override fun getLectureShelfItem(vid:String, bookId:String):ShelfItem?{
        // Lecture items are type 1. Book items in getBookShelfItem are type 0.
        return getShelfItem(vid,bookId, 1)
    }

    override fun getBookShelfItem(vid:String, bookId:String):ShelfItem?{
        return getShelfItem(vid,bookId, 0)
    }

    @JvmOverloads
    override fun getFriendShelfItem(vid: String, bookId: String, type: Int): FriendShelfItem? {
        // Returns null when the cursor is null, when no row matches, or when conversion throws.
        // Conversion errors are logged.
        val rawQuery = readableDatabase.rawQuery(sqlGetFriendShelfItem, arrayOf(vid, bookId, type.toString())) ?: return null
        try {
            if (rawQuery.moveToFirst()) {
                val friendShelfItem = FriendShelfItem()
                friendShelfItem.convertFrom(rawQuery)
                return friendShelfItem
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getFriendShelfItem():$e")
        } finally {
            rawQuery.close()
        }
        return null
    }

    companion object {
        private val sqlGetShelfBookForSelect: String
        private val sqlGetFriendShelfItem: String
        private val sqlGetShelfListOrderedByArchiveId: String
        private val sqlGetShelfListOrdered: String
        private val sqlUnArchiveShelf: String
    }
}
