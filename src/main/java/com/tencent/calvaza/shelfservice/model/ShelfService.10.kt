package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.network.BooleanResult
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.domain.ShelfDataInfoList
import com.tencent.calvaza.util.WRLog
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Date
import kotlin.jvm.JvmOverloads
import moai.core.watcher.Watchers
import org.jetbrains.annotations.NotNull
import retrofit2.http.GET
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

class ShelfService(private val delegate: BaseShelfService) : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {

    /**
     * 获取My shelf From H5，返回值表示是否成功。
     */
    override fun syncMyShelfFromH5(): Observable<Boolean> {
        val currentUserVid = AccountManager.getInstance().getCurrentLoginAccountVid()
        return if (!currentUserVid.isNullOrEmpty()) {
            // Errors are mapped to a value by onSyncMyShelfFromH5Error, so this stream does not
            // end with an error.
            syncMyShelf(currentUserVid, false).onErrorReturn { e -> onSyncMyShelfFromH5Error(e) }.subscribeOn(WRSchedulers.background())
        } else {
            // Without a logged-in account, it reports false and makes no request.
            Observable.just(false)
        }
    }

    // Runs in the background; a failure is only logged
    override fun updateBookTime(bookId: String, changeUpdate: Boolean) {
        Observable.fromCallable { doUpdateBookTime(bookId, changeUpdate) }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                // Errors become empty so the bare subscribe() does not throw.
                WRLog.log(6, TAG, "update Book Time failed", it)
                Observable.empty()
            }
            .subscribe()
    }

    override fun updateLecturReadTime(bookId: String): Observable<Void> {
        // The read time is taken when the Observable is built, not when it is subscribed. Nothing
        // runs until the caller subscribes.
        val readDate = Date()
        return Observable.fromCallable<Void> { doUpdateLecturReadTime(bookId, readDate) }
    }

    override fun updateShelfBookReadTime(bookId: String): Observable<Void> {
        val readDate = Date()
        return Observable.fromCallable<Void> { doUpdateShelfBookReadTime(bookId, 0, readDate) }
    }

    /**
     * 更新My shelf时间
     * @param bookId
     */
    override fun updateShelfItem(bookId: String) {
        val bookShelfItem = getBookShelfItem(AccountManager.getInstance().getCurrentLoginAccountVid(), bookId)
        bookShelfItem?.let {
            it.setReadUpdateTime(Date())
            it.update(getWritableDatabase())
        }
        // The timestamp and watcher update even when no shelf item was found.
        ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
        Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
    }

    override fun updateShelfItemUpdated(bookId: String, type: Int, updated: Boolean) {
        // The raw id goes through Book.generateId so it matches the form stored in ShelfItem.book.
        val bookId2 = Book.generateId(bookId)
        if (updated) {
            // Sets bit 2 of intergrateAttr and keeps every other bit, only for rows matching both
            // the generated book id and the given type.
            getWritableDatabase().execSQL("UPDATE ShelfItem SET intergrateAttr = intergrateAttr | 2 WHERE ShelfItem.book = ?  AND type = ? ", arrayOf(bookId2, type))
        } else {
            // Clears only bit 2 with AND NOT 2; the other flag bits stay as they are.
            getWritableDatabase().execSQL("UPDATE ShelfItem SET intergrateAttr = intergrateAttr &~ 2 WHERE ShelfItem.book = ?  AND type = ? ", arrayOf(bookId2, type))
        }
    }

    /**
     * 删除My shelf--接受所有圈选的图书，内部根据book类型进行分割
     * @param shelfBooks 书籍列表
     * @param deleteBook 是否需要删除图书
     */
    @JvmOverloads
    override fun removeBookFromShelf(shelfBooks: List<ShelfBook>, archiveId: Int, deleteBook: Boolean): Observable<Boolean> {
        val archiveBooks: MutableList<ArchiveBooks> = ArrayList<ArchiveBooks>()
        val allBooks: MutableList<ShelfBook> = ArrayList<ShelfBook>()
        for (shelfBook in shelfBooks) {
            if (shelfBook is ArchiveBooks) {
                archiveBooks.add(shelfBook)
                allBooks.addAll(shelfBook.list)
            } else {
                allBooks.add(shelfBook)
            }
        }
        val archiveIds: MutableList<Int> = ArrayList<Int>(archiveBooks.size)
        for (archiveBook in archiveBooks) {
            archiveIds.add(archiveBook.archiveId)
        }
        val accountSet = ServiceHolder.accountService().createAccountSet()
        val typeBookIds: List<String> = ShelfHelper.getSpecTypeShelfBookIds(allBooks, 0)
        val checkedBookIds: MutableList<String> = ArrayList<String>(typeBookIds.size)
        var hasMpBook: Boolean = false
        for (bookId in typeBookIds) {
            if (ServiceHolder.bookHelper.isMpCollect(bookId)) {
                // An MP collect book turns showWxMpBook off on both the new account set and the
                // current one, so the local state changes before the config upload at the end.
                accountSet.showWxMpBook = false
                ServiceHolder.accountService().getAccountSet().showWxMpBook = false
                hasMpBook = true
            }
            checkedBookIds.add(bookId)
        }
        var bookIds: List<String> = checkedBookIds
        val nonMpBookIds: MutableList<String> = ArrayList<String>()
        for (bookId in bookIds) {
            if (!ServiceHolder.bookHelper.isMpCollect(bookId)) {
                nonMpBookIds.add(bookId)
            }
        }
        // MP collect books are left out of the delete request; they only change the account
        // setting.
        bookIds = nonMpBookIds
        if (hasMpBook) {
            // The config upload is fire-and-forget; errors become empty so subscribe() without an
            // error handler never throws OnErrorNotImplementedException.
            ServiceHolder.accountService().updateConfigs(accountSet).subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
        }
        // Album ids come only from the top-level shelfBooks, so albums inside an archive are not
        // collected here.
        val albumBookIds: List<String> = ShelfHelper.getSpecTypeShelfBookIds(shelfBooks, 3)
        val albumIds: MutableList<String> = ArrayList<String>()
        for (albumBookId in albumBookIds) {
            val albumId = bookIdToAlbumId(albumBookId)
            // Album book ids that bookIdToAlbumId cannot convert are dropped.
            if (albumId != null) {
                albumIds.add(albumId)
            }
        }
        WRLog.log(4, TAG, "removeBookFromShelf: book=" + bookIds.joinToString() + ", album=" + albumIds.joinToString())
        if (bookIds.isNotEmpty() || archiveIds.isNotEmpty() || albumIds.isNotEmpty()) {
            // The local removal in onRemoveBookFromShelfSubscribe runs only when the caller
            // subscribes, not when this method returns.
            return doRemoveShelfItem(bookIds, albumIds, archiveIds).doOnSubscribe {
                onRemoveBookFromShelfSubscribe(bookIds, albumIds, archiveIds, deleteBook, albumBookIds)
            }
        } else {
            // With nothing to remove, only the shelf timestamp changes, and the returned
            // Observable completes without emitting a value.
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            return Observable.empty()
        }
    }

    /**
     * 更新 mp book
     */
    override fun updateMPBookShelfItem(show: Int) {
        Observable.fromCallable { doUpdateMPBookShelfItem(show) }.subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
    }

    fun syncLimitBookShelfInfo(bookIds: List<String>) {
    }

    companion object {

        @NotNull
        val sqlGetShelfListOrdered: String = "".toString()

        val SHELF_ITEM_COVER_SIZE = Covers.Size.Large

        internal var onShelfSync: () -> Unit = {}

        internal var onBooksAdded: () -> Unit = {}

        public fun extractBookIdFromObjectName(objectName: String): String {
            // Without a '/', the whole objectName is returned, e.g. "a/b/c" gives "c" and "abc"
            // gives "abc".
            return objectName.substringAfterLast('/')
        }

        /**
         * 生成本地书籍ID
         * @param uri 书籍的uri
         */
        public fun generateLocalBookId(uri: String?): String {
            if (uri == null) {
                // A null uri gives "" without the prefix.
                return ""
            }
            var decodeUrl: String?
            try {
                // Percent escapes are decoded and '+' becomes a space; UTF-8 is present on every
                // JVM, so the fallback to the raw uri is not expected to run.
                decodeUrl = URLDecoder.decode(uri, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                decodeUrl = uri
            }
            return ServiceHolder.bookHelper.LOCAL_BOOK_ID_PREFIX + decodeUrl
        }

        public fun getFileNameFromLocalBookId(bookId: String): String {
            // Uploaded books always give ""; others give the text after the last '/'.
            return if (ServiceHolder.bookHelper.isUploadedBook(bookId)) "" else bookId.substringAfterLast('/')
        }

        public fun getPathFromLocalBookId(bookId: String): String {
            val rawUri: String = getRawUriFromLocalBookId(bookId)
            return if (rawUri.startsWith("file")) rawUri.substring(7) else ""
        }

        public fun getRawUriFromLocalBookId(bookId: String): String {
            // The check is strictly greater, so an id that is only the prefix, or shorter, gives
            // "".
            return if (bookId.length > ServiceHolder.bookHelper.LOCAL_BOOK_ID_PREFIX.length) bookId.substring(ServiceHolder.bookHelper.LOCAL_BOOK_ID_PREFIX.length) else ""
        }
    }

    @JSONEncoded
    @POST("/shelf/add")
    override fun AddBook(@JSONField("bookIds") bookIds: List<String>, @JSONField("albumIds") albumIds: List<String>, @JSONField("promoteId") promoteId: String, @JSONField("follow") follow: Int): Observable<BooleanResult> {
        return delegate.AddBook(bookIds, albumIds, promoteId, follow)
    }

    @JSONEncoded
    @POST("/shelf/archive")
    override fun Archive(@JSONField("bookIds") bookIds: List<String>, @JSONField("lectureBookIds") lectureBookIds: List<String>, @JSONField("archiveId") archiveId: Int, @JSONField("name") name: String): Observable<BooleanResult> {
        return com.tencent.calvaza.model.domain.Archive(bookIds, lectureBookIds, archiveId, name)
    }

    @JSONEncoded
    @POST("/shelf/deleteArchive")
    override fun DeleteArchive(@JSONField("archiveId") archiveId: Int, @JSONField("removeBooks") removeBooks: Int): Observable<BooleanResult> {
        return delegate.DeleteArchive(archiveId, removeBooks)
    }

    @JSONEncoded
    @POST("/shelf/delete")
    override fun DeleteBook(@JSONField("bookIds") books: List<String>, @JSONField("albumIds") albumIds: List<String>, @JSONField("archiveIds") archiveIds: List<Int>): Observable<BooleanResult> {
        return delegate.DeleteBook(books, albumIds, archiveIds)
    }

    @JSONEncoded
    @POST("/shelf/syncbook")
    override fun GetShelfDataInfo(@JSONField("bookIds") bookIds: List<String>, @JSONField("albumIds") albumIds: List<String>): Observable<ShelfDataInfoList> {
        return delegate.GetShelfDataInfo(bookIds, albumIds)
    }

    @JSONEncoded
    @POST("/shelf/archive")
    override fun RenameArchive(@JSONField("archiveId") archiveId: Int, @JSONField("name") name: String, @JSONField("bookIds") bookIds: List<String>, @JSONField("lectureBookIds") lectureBookIds: List<String>): Observable<BooleanResult> {
        return delegate.RenameArchive(archiveId, name, bookIds, lectureBookIds)
    }

    @GET("/shelf/sync")
    override fun Sync(@Query("synckey") synckey: Long, @Query("lectureSynckey") lectureSynckey: Long): Observable<ShelfList> {
        return delegate.Sync(synckey, lectureSynckey)
    }

    @GET("/shelf/sync")
    override fun SyncWithOnlyBookId(@Query("synckey") synckey: Long, @Query("onlyBookid") onlyBookid: Int): Observable<ShelfList> {
        return delegate.SyncWithOnlyBookId(synckey, onlyBookid)
    }

    private data class SyncMyShelfException (
        val isFullRequest: Boolean,
        val e: Throwable
    ) : Exception()

}
