package com.tencent.calvaza.shelfservice.model

import android.database.Cursor
import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isSoldOut
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.kvDomain.generate.KVShelfIndexIdInfo
import com.tencent.calvaza.model.domain.Archive
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.ShelfServiceModule
import com.tencent.calvaza.util.WRLog
import rx.Observable
import java.util.Collections
import java.util.LinkedList

class ShelfService : CalvaZaKotlinService() , BaseShelfService, GetCurrentUserAction, ShelfServiceInterface {
    private var syncMyShelfTime: Long = 0
    /**
     * Random factor gives 15 to 16 minutes, 900000 to 960000 ms, between background shelf syncs
     * started from prepareLocalMyShelf.
     */
    private val intervalTime = Math.random().plus(15).times(60000).toInt()

    companion object {
        private val SHELF_ITEM_COVER_SIZE = Covers.Size.Large
        private lateinit var sqlQueryArchiveOffline: String
        private lateinit var sqlQueryArchives: String
        private lateinit var sqlQueryGetRelatedLectureShelfByBookId: String
        private lateinit var sqlGetShelfBookListWithArchive: String
        private lateinit var sqlGetShelfBookListWithArchiveForSyncUpdate: String
    }

    private fun logSyncShelfError(throwable: Throwable) {
        WRLog.log(Log.ERROR, TAG, "sync shelf", throwable)
    }

    /**
     * The cursor must already be on a row, since the loop reads before it calls moveToNext.
     * Reading stops once archive holds count books. With a null archive the count stays 0, so
     * every remaining row is read.
     */
    private fun fillArchive(cursor: Cursor, archive: ArchiveBooks?, count: Int) {
        var bookNum = 0
        var totalBookNum = 0
        // Dotted column names are looked up with underscores, so "ShelfItem.id" becomes
        // "ShelfItem_id".
        val shelfItemCursorIndex = cursor.getColumnIndex("ShelfItem.id".replace(".", "_"))
        val bookCursorIndex = cursor.getColumnIndex("Book.id".replace(".", "_"))
        do {
            if ((archive?.count ?: 0) >= count) {
                return
            }

            val bookAndShelfItem = ShelfCache.getBookAndShelfItem(cursor, shelfItemCursorIndex, bookCursorIndex)
            val shelfItem = bookAndShelfItem.second
            val book = ShelfBook()
            book.cloneFrom(bookAndShelfItem.first)
            totalBookNum++
            if (isSupportForShelfShow(book)) {
                bookNum++
                if (shelfItem.type == 0) {
                    book.archiveId = shelfItem.archiveId
                    book.readUpdateTime = shelfItem.readUpdateTime
                    book.isReadingFinished = shelfItem.finishReading
                    // A finished book always shows 100 regardless of stored progress.
                    book.readingProgress = if (book.isFinishReading) 100 else ServiceHolder.bookHelper.getBookReadProgress(book, shelfItem.readProgress)
                    book.offlineBook = ServiceHolder.offlineDownload.getOfflineBook(book.bookId)
                    book.titleLatin = shelfItem.madarinLatin
                    book.authorLatin = shelfItem.authorLatin
                    // Secret if either the shelf item or the book already marks it.
                    book.secret = shelfItem.secret > 0 || book.secret
                    book.isPaid = shelfItem.paid
                    book.update = shelfItem.update
                    book.shelfType = shelfItem.type
                    book.isTop = shelfItem.isTop
                    archive?.add(book)
                }
            }
        } while (cursor.moveToNext())
        WRLog.log(Log.INFO, TAG, "fillArchive: num=$bookNum, num1=$totalBookNum")
    }

    private val archiveList: List<Archive>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryArchives, EMPTY_STRING_ARRAY)
            val result = LinkedList<Archive>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val archive = Archive()
                        archive.convertFrom(it)
                        result.add(archive)
                    } while (it.moveToNext())
                }
            }
            return result
        }

    private val archivesOffline: List<Archive>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryArchiveOffline, EMPTY_STRING_ARRAY)
            val result = ArrayList<Archive>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val archive = Archive()
                        archive.convertFrom(it)
                        result.add(archive)
                    } while (it.moveToNext())
                }
            }
            return emptyList()
        }

    /**
     * Keyed by archiveId, so a later row with the same id replaces the earlier one.
     */
    private val getAllArchives: Map<Int, Archive>
        get() {
            val cursor = readableDatabase.rawQuery(sqlQueryArchives, EMPTY_STRING_ARRAY)
            val result = hashMapOf<Int, Archive>()
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        val archive = Archive()
                        archive.convertFrom(it)
                        result[archive.archiveId] = archive
                    } while (it.moveToNext())
                }
            }
            return result
        }

    private fun getHomeShelf(vid: String, count: Int = Int.MAX_VALUE): HomeShelf {
        val homeShelf = HomeShelf()
        // Archive 0 is the default shelf. Named archives follow in query order.
        homeShelf.addArchiveBooks(getArchiveByArchiveId(vid, 0, count))
        val archiveList = this.archiveList
        for (archive in archiveList) {
            val archiveWithBooks = getArchiveByArchiveId(vid, archive.archiveId, count)
            archiveWithBooks?.archiveName = archive.name
            archiveWithBooks?.isTop = archive.isTop
            homeShelf.addArchiveBooks(archiveWithBooks)
        }
        return HomeShelf(homeShelf.archiveLists
                .filter {
                    // Archive 0 is kept even when empty. Empty named archives are dropped.
                    !(it.isEmpty() && it.archiveId != 0)
                }.toMutableList())
    }

    /**
     * 把书单当作books加入到书架
     */
    private fun getHomeShelfWithArchiveBooks(vid: String, count: Int): HomeShelf {
        val homeShelf = getHomeShelf(vid, count)
        if (homeShelf.isEmpty()) {
            return homeShelf
        }

        var systemArchive = homeShelf.getArchiveById(0)
        if (null == systemArchive) {
            // Inserted at index 0 so the default shelf stays first.
            systemArchive = ArchiveBooks(0).apply { archiveName = "书架" }
            homeShelf.archiveLists.add(0, systemArchive)
        }
        val books = systemArchive.list
        // Each non-empty named archive becomes one entry in the default shelf's list and is sorted
        // with the books.
        homeShelf.archiveLists.filter { !it.isEmpty() && it.archiveId != 0 }.forEach {
            books.add(it)
        }

        books.sortWith(ShelfBookIsTopAndReadUpdateTimeComparator())
        return homeShelf
    }

    private fun prepareLocalMyShelf(vid: String, homeShelf: HomeShelf): HomeShelf {
        // 条件判断
        Observable.fromCallable {
            val originBookList = homeShelf.totalBookList
            val originBookListSize = originBookList.size
            WRLog.log(Log.INFO, TAG, "getLocalMyShelf 1: $vid, originBookList.size=$originBookListSize, originBookList=${originBookList.map { it.bookId }.take(20)}")
            Collections.sort(originBookList, ShelfBookIsTopAndReadUpdateTimeComparator())
            WRLog.log(Log.INFO, TAG, "getLocalMyShelf 2: $vid, originBookList.size=$originBookListSize, originBookList=${originBookList.map { it.bookId }.take(20)}")
            // 如果书太多可以执行一下删除
            if(originBookList.size > ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT) {
                // Runs after the sort, so the sorted order decides which ids are passed.
                deleteShelfItem(originBookList.map { it.bookId }.take(ShelfServiceModule.BIG_SHELF_BOOK_CRITICAL_COUNT), AccountManager.getInstance().currentLoginAccountVid)
            } else if (originBookList.size < 1000){
                val kvShelfIndexIdInfo = KVShelfIndexIdInfo(vid)
                // Local list under 1000 while the stored count is at least 1000 triggers a resync.
                // The timestamp is set only on a successful emission, so a failed sync does not
                // delay the next attempt.
                if (kvShelfIndexIdInfo.shelfCount >= 1000 && System.currentTimeMillis() - syncMyShelfTime > intervalTime) {
                    syncMyShelf(vid, true).doOnNext {
                        syncMyShelfTime = System.currentTimeMillis()
                    }.subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext {
                                logSyncShelfError(it)
                                Observable.empty<Boolean>()
                            }
                            .subscribe()
                }
            }
        }
                // 消费异常避免崩溃
                .onErrorResumeNext { Observable.empty<Nothing>() }
                .subscribe()

        // 预加载封面
        Observable.fromCallable {
            // At most 500 entries with a bookId. Each archive entry expands to its first 36 books.
            // Covers load one at a time, each blocking the preload thread until it finishes.
            Observable.from(homeShelf.curArchiveBooks.list)
                    .filter { book ->
                        !book.bookId.isNullOrEmpty()
                    }
                    .take(500) // 只预加载前面500本书，那些往上拖得实在太远的书，就不预加载了
                    .flatMap { book -> if (book is ArchiveBooks) Observable.from(book.list.take(36)) else Observable.just(book) }
                    .map { ShelfServiceModule.imgLoadGetCover.invoke(ModuleContext.app.context, it.cover, SHELF_ITEM_COVER_SIZE).asObservable().toBlocking().toFuture().get() }
                    // 消费异常避免崩溃
                    .onErrorResumeNext { Observable.empty<Nothing>() }
                    .subscribe()
        }.subscribeOn(WRSchedulers.preload())
                // 消费异常避免崩溃
                .onErrorResumeNext { Observable.empty<Nothing>() }
                .subscribe()

        return homeShelf
    }

    /**
     * The first row is checked before the size test, so maxCount 0 can still return one book.
     * Otherwise at most maxCount books are returned.
     */
    private fun getMyShelfBookListForPreload(vid: String, maxCount: Int): List<Book> {
        val cursor = readableDatabase.rawQuery(sqlGetShelfBookListWithArchive, arrayOf(vid))
        val bookList = ArrayList<Book>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val shelfBook: ShelfBook = ShelfBook()
                    shelfBook.convertFrom(it)
                    // A sold-out book is kept only if it or one of its chapters is paid.
                    if (isSupportOfflineBook(shelfBook) && (!isSoldOut(shelfBook) || shelfBook.isPaid || shelfBook.isChapterPaid)) {
                        bookList.add(shelfBook)
                    }
                } while (bookList.size < maxCount && it.moveToNext())
            }
        }
        return bookList
    }

    private fun getMyShelfBookListForSyncUpdate(vid: String): List<Book> {
        val cursor = readableDatabase.rawQuery(sqlGetShelfBookListWithArchiveForSyncUpdate, arrayOf(vid))
        val bookList = ArrayList<Book>()
        cursor?.use {
            if (it.moveToFirst()) {
                do {
                    val shelfBook: Book = Book()
                    // The book is added before convertFrom fills it.
                    bookList.add(shelfBook)
                    shelfBook.convertFrom(it)
                } while (it.moveToNext())
            }
        }
        return bookList
    }

    private fun canOfflineForPreload(book: Book): Boolean {
        return ServiceHolder.offlineService().isCanOffline(book.offlineStatus)
    }

    private fun getRelatedBookLectureShelfItem(book: Book): List<ShelfItem>? {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        val bookIdStringBuilder = StringBuffer()
        bookIdStringBuilder.append(Book.generateId(book.bookId))
        if (null != book.relatedBookIds) {
            for (relatedId in book.relatedBookIds) {
                bookIdStringBuilder.append(",").append(Book.generateId(relatedId))
            }
        }
        // The ids are spliced into the SQL text; only vid is bound. The list starts with the
        // book's own id, then each related id, comma-separated.
        val cursor = readableDatabase.rawQuery(sqlQueryGetRelatedLectureShelfByBookId.replace("#bookIdList", bookIdStringBuilder.toString()), arrayOf(vid))
        // Stays null when the cursor is null or has no rows.
        var list: MutableList<ShelfItem>? = null
        cursor?.let {
            try {
                if (cursor.moveToFirst()) {
                    list = ArrayList()
                    do {
                        val shelfItem = ShelfItem()
                        shelfItem.convertFrom(it)
                        val book = Book()
                        book.convertFrom(it)
                        shelfItem.book = book
                        list?.add(shelfItem)
                    } while (cursor.moveToNext())
                }
            } finally {
                it.close()
            }
        }
        return list
    }

    private fun getSqlWithInClause(bookId: Iterable<String>, sql: String): String {
        val bookIdList: MutableList<String> = mutableListOf()
        bookId.forEach { bookIdList.add(Book.generateId(it).toString()) }
        // The parentheses are replaced too, so the inserted text must supply its own.
        return sql.replace("(#bookIdList)", SqliteUtil.getInClause(bookIdList))
    }

    private fun invalidCondition(bookIdList: Iterable<String>?, vid: String): Boolean {
        // True means there is nothing to act on: an empty vid, or a null or empty id list.
        return vid.isEmpty() || bookIdList == null || !bookIdList.iterator().hasNext()
    }
}
