package com.tencent.calvaza.shelfservice.model

import android.text.TextUtils
import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isMpSubscribe
import com.tencent.calvaza.book.isNormalBook
import com.tencent.calvaza.book.isOnlyTrailPaperBook
import com.tencent.calvaza.book.isStoryFeedBook
import com.tencent.calvaza.book.isTrailPaperBook
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads
import moai.core.utilities.appstate.AppStatuses
import rx.Observable

public class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {
  
  /**
   * Only the first matching row is read. The result is null when there is none.
   */
  override fun getShelfItem(vid: String, bookId: String, type: Int): ShelfItem? {
    var item: ShelfItem? = null
    val cursor = readableDatabase.rawQuery(sqlGetShelfItem, arrayOf(vid, bookId, type.toString()))
    cursor?.use {
      if (it.moveToFirst()) {
        item = ShelfItem()
        item?.convertFrom(cursor)
      }
    }
    return item
  }
  
  /**
   * Returns null, not an empty list, when there are no rows.
   */
  override fun getShelfOffline(vid: String): List<ShelfItem>? {
    val items = readableDatabase.rawQuery(sqlQueryShelfOffline, arrayOf(vid))?.use {
      if (it.moveToFirst()) {
        mutableListOf<ShelfItem>().also { list ->
          do {
            val item = ShelfItem()
            item.convertFrom(it)
            list.add(item)
          } while (it.moveToNext())
        }
      } else {
        null
      }
    }
    return items
  }
  
  fun getSupportTransPdfBookIds(): List<String> {
    // Books of type 11 whose otherType is null or lacks 'epub', most recently read first. If there
    // is no cursor, the result is empty.
    return readableDatabase.rawQuery("SELECT Book.bookId FROM ShelfItem JOIN Book ON ShelfItem.book " +
        "= Book.id WHERE Book.type = 11 AND (Book.otherType IS NULL OR INSTR" +
        "(Book.otherType, 'epub') = 0)  ORDER BY ShelfItem.readUpdateTime DESC", arrayOf<String>())
        ?.use {
          val bookIds = mutableListOf<String>()
          if (it.moveToFirst()) {
            do {
              bookIds.add(it.getString(0))
            } while (it.moveToNext())
          }
          bookIds
        } ?: emptyList()
  }
  
  override fun isBookInMyShelf(bookId: String): Boolean {
    if (bookId.isEmpty()) {
      return false
    }
    return isBookInShelf(AccountManager.getInstance().currentLoginAccountVid, bookId, 0)
  }
  
  override fun isBookInMyShelfAsync(bookId: String): Observable<Boolean> {
    return Observable.fromCallable { isBookInMyShelf(bookId) }
  }
  
  override fun isBookInShelf(vid: String, bookId: String, type: Int): Boolean {
    // Items with offline flag 2 (pending removal) are excluded, so a book removed while offline
    // reads as not on the shelf. EXISTS yields 0 or 1.
    readableDatabase.rawQuery("SELECT EXISTS (" +
        " SELECT 1 FROM ShelfItem JOIN Book ON ShelfItem.vid = ?" +
        "  AND (ShelfItem.offline IS NULL OR (ShelfItem.offline & 2) <= 0)" +
        " AND ShelfItem.book = Book.id AND Book.bookId = ? " +
        " AND ShelfItem.type = ? " +
        ") AS isexist", arrayOf(vid, bookId, type.toString()))?.use {
      if (!it.moveToFirst()) return false
      val index = it.getColumnIndex("isexist")
      return if (index > -1) {
        it.getInt(index) >= 1
      } else {
        false
      }
    }
    return false
  }
  
  override fun isLectureBookInMyShelf(bookId: String): Boolean {
    if (bookId.isEmpty()) {
      return false
    }
    return isBookInShelf(AccountManager.getInstance().currentLoginAccountVid, bookId, 1)
  }
  
  override fun isSupportBook(book: Book): Boolean {
    // && binds tighter than ||, so showWxMpBook only gates the isMpCollect case.
    return isSupportOfflineBook(book) || isMPArticle(book) || isOnlyTrailPaperBook(book) ||
        isMpCollect(book) && ServiceHolder.accountService().accountSet.showWxMpBook
  }
  
  override fun isSupportForShelfShow(book: Book): Boolean {
    return when {
      // Checked first, so a collect book with the setting on is shown even if it matches a later
      // rule.
      isMpCollect(book) && ServiceHolder.accountService().accountSet.showWxMpBook -> {
        true
      }
      isMpSubscribe(book) -> false
      isMpFloating(book) -> false
      isStoryFeedBook(book) -> false
      else -> true
    }
  }
  
  override fun isSupportOfflineBook(book: Book): Boolean {
    return isNormalBook(book) && !isStoryFeedBook(book) && !isMpSubscribe(book) &&
        !isMpFloating(book) && !isMpCollect(book) && !isTrailPaperBook(book)
  }
  
  override fun removeArchives() {
    writableDatabase.delete("Archive", null, null)
  }
  
  @JvmOverloads
  override fun removeBookFromShelf(
    book: Book,
    type: Int,
    deleteBook: Boolean): Observable<Boolean> {
    val vid = AccountManager.getInstance().currentLoginAccountVid
    val bookId = book.bookId
    val item = getShelfItem(vid = vid, bookId = bookId, type = type)
    // With no shelf item, this emits true without any request.
    return if (item == null) {
      Observable.just(true)
    } else {
      val hashmap = ShelfBook()
      hashmap.cloneFrom(book)
      hashmap.archiveId = item.archiveId
      hashmap.shelfType = type
      // Errors are logged and reported as true, so callers always see success.
      removeBookFromShelf(mutableListOf(hashmap), hashmap.archiveId, deleteBook).onErrorReturn {
        WRLog.log(Log.ERROR, TAG, "removeBookFromShelf fail $book, $type", it)
        true
      }
    }
  }
  
  override fun removeShelfByVid(vid: String) {
    WRLog.log(Log.DEBUG, TAG, "shelf clear all:$vid")
    val writableDatabase = writableDatabase
    writableDatabase.execSQL("DELETE FROM ShelfItem WHERE ShelfItem.vid = ?", arrayOf(vid))
  }
  
  override fun removeShelfItems(bookIds: Iterable<String>?, vid: String?, type: Int) {
    if (bookIds == null || vid == null || !bookIds.iterator().hasNext()) {
      return
    }
    val sb = StringBuilder()
    for (bookId in bookIds) {
      // Empty ids are skipped. If every id is empty, no statement runs.
      if (bookId.isEmpty()) continue
      if (sb.isNotEmpty()) {
        sb.append(",")
      }
      // ids are inlined into the statement, so quotes inside them are doubled
      sb.append('"').append(bookId.replace("\"", "\"\"")).append('"')
    }
    if (sb.isEmpty()) {
      return
    }
    val listIdList = sb.toString()
    val sql =
      "DELETE FROM ShelfItem WHERE ShelfItem.vid = ? " +
          " AND ShelfItem.type = ? " +
          " AND ShelfItem.book IN " +
          "(SELECT Book.id FROM Book WHERE Book.bookId IN (#bookIdList))".replace("#bookIdList",
              listIdList)
    val writableDatabase = writableDatabase
    writableDatabase.execSQL(sql, arrayOf(vid, type.toString()))
    WRLog.log(Log.DEBUG, TAG, "removeShelfItems[$sb]")
  }
  
  override fun renameArchive(archiveId: Int, archiveName: String): Observable<Boolean> {
    WRLog.log(Log.DEBUG, TAG, "rename archive[$archiveId]:$archiveName")
    // Local archive storage is updated when this is subscribed, before the remote result. If it is
    // never subscribed, nothing changes.
    return doRenameArchive(archiveId, archiveName).doOnSubscribe {
      ArchiveDirsStorage.updateArchive(currentUserVid, archiveId, archiveName)
    }
  }
  
  override fun replaceShelfItemOfflineAttr(bookIds: Iterable<String>?,
                                           vid: String,
                                           attr: Int,
                                           type: Int) {
    // With a blank vid or no ids, nothing is updated.
    if (vid.isBlank() || bookIds == null || !bookIds.iterator().hasNext()) {
      return
    }
    val sb = StringBuilder()
    bookIds.forEach {
      if (it.isNotBlank()) {
        if (sb.isNotEmpty()) {
          sb.append(",")
        }
        // ShelfItem.book holds Book.id, so ids are matched against generateId without a join to
        // Book.
        sb.append(Book.generateId(it))
      }
    }
    if (sb.isEmpty()) {
      return
    }
    val bookIdList = sb.toString()
    val sql = "UPDATE ShelfItem SET offline = ? " +
        " WHERE ShelfItem.vid = ? " +
        " AND ShelfItem.type = ? " +
        " AND ShelfItem.book IN (#bookIdList)".replace("#bookIdList", bookIdList)
    writableDatabase.execSQL(sql, arrayOf(attr.toString(), vid, type.toString()))
  }
  
  override fun resendOfflineArchive() {
    val archives = getArchivesOffline()
    if (archives.isEmpty()) {
      return
    }
    WRLog.log(Log.DEBUG, TAG, "Shelf:resendOfflineArchive")
    // Archives are resent one after another. A failing one is logged and skipped, and the rest
    // still run.
    Observable.concat(Observable.from(archives).map {
      resendOfflineArchive(it)
          .onErrorResumeNext { e ->
            WRLog.log(Log.ERROR, TAG, "resendOfflineArchive resend ${e?.message}")
            Observable.empty()
          }
    }).onErrorResumeNext(Observable.empty()).subscribe()
  }
  
  override fun resendOfflineShelf() {
    val vid = AccountManager.getInstance().currentLoginAccountVid
    val items = getShelfOffline(vid)
    if (items.isNullOrEmpty()) {
      return
    }
    WRLog.log(Log.DEBUG, TAG, "Shelf:resendOfflineShelf")
    var addShelfBookIds: MutableList<ShelfItem>? = null
    var removeShelfMaps: HashMap<Int, MutableList<ShelfItem>>? = null
    var renameShelfMaps: HashMap<Int, MutableList<ShelfItem>>? = null
    items.forEach { item ->
      
      val hasBookId = !item.book?.bookId.isNullOrEmpty()
      if (!hasBookId) {
        return@forEach
      }
      
      // offline flags: 2 = pending removal, 1 = pending add, 4 = pending archive change
      when {
        (item.offline and 2) > 0 -> {
          if (removeShelfMaps == null) {
            removeShelfMaps = hashMapOf()
          }
          removeShelfMaps!!.getOrPut(item.archiveId, { mutableListOf() }).add(item)
          // An item pending removal is not also queued for add or archive change.
          return@forEach
        }
        (item.offline and 1) > 0 -> {
          if (addShelfBookIds == null) {
            addShelfBookIds = mutableListOf()
          }
          addShelfBookIds!!.add(item)
        }
      }
      // Checked apart from the add flag, so an item pending add can also be queued for an archive
      // change.
      if ((item.offline and 4) > 0) {
        if (renameShelfMaps == null) {
          renameShelfMaps = hashMapOf()
        }
        renameShelfMaps!!.getOrPut(item.archiveId, {
          LinkedList()
        }).add(item)
      }
    }
    
    val archiveBookIds = ShelfHelper.getSpecTypeShelfItemBookIds(addShelfBookIds, 0)
    val lectureBookIds = ShelfHelper.getSpecTypeShelfItemBookIds(addShelfBookIds, 3)
    
    val archiveObs = if (addShelfBookIds != null) {
      // Type 0 ids are sent as they are, and type 3 ids get an "ALBUM_" prefix.
      addBooksToShelf(archiveBookIds, lectureBookIds.map { "ALBUM_" + it },
          "", false).onErrorResumeNext(Observable.empty())
    } else {
      Observable.empty<Boolean>()
    }
    val removeObs = if (removeShelfMaps?.isNotEmpty() == true) {
      // Archives are handled one at a time. The offline delete is marked finished only when the
      // removal emits, so a failed archive stays pending for a later resend.
      Observable.concat(Observable.from(removeShelfMaps?.entries).map {
        val archiveId = it.key
        val shelfBooks = it.value.mapNotNull { item ->
          val book = item.book ?: return@mapNotNull null
          val shelfBook = ShelfBook()
          shelfBook.cloneFrom(book)
          shelfBook.archiveId = item.archiveId
          shelfBook.shelfType = item.type
          shelfBook
        }
        removeBookFromShelf(shelfBooks, archiveId, false).doOnNext {
          ShelfSyncPolicy.syncOfflineArchiveFinish(archiveId, ShelfSyncPolicy.OFFLINE_ARCHIVE_DEL)
        }.onErrorResumeNext { e ->
          WRLog.log(Log.ERROR, TAG, "resendOfflineShelf remove ${e?.message}")
          Observable.empty()
        }
      }).onErrorResumeNext(Observable.empty())
    } else {
      Observable.empty<Boolean>()
    }
    val renameObs = if (renameShelfMaps?.isNotEmpty() == true) {
      // Names come from the current archive list. Entries whose archive is no longer in it are
      // skipped.
      val archives = getArchiveList().associateBy({ it.archiveId }, { it })
      Observable.concat(Observable.from(renameShelfMaps?.entries).map {
        val archiveId = it.key
        val archive = archives[archiveId]
        if (archive != null) {
          syncBookRelativeArchive(CONTEXT, archive.archiveId, archive.name,
              ProfileKeys.FUNCTION_RELATIVE_BOOK_ARCHIVE).doOnNext {
            ShelfSyncPolicy.syncOfflineArchiveFinish(
                archiveId, ShelfSyncPolicy.OFFLINE_ARCHIVE_RENAME)
          }.onErrorResumeNext { e ->
            WRLog.log(Log.ERROR, TAG, "resendOfflineShelf rename ${e?.message}")
            Observable.empty()
          }
        } else {
          Observable.empty<Boolean>()
        }
      }).onErrorResumeNext(Observable.empty())
    } else {
      Observable.empty<Boolean>()
    }
    // concat runs adds, then removals, then archive changes, one after another. Each stage turns
    // its errors into an empty result, so a failure in one stage never stops the next.
    Observable.concat(archiveObs, removeObs, renameObs)
        .subscribe()
  }
  
  override fun saveShelfItem(item: ShelfItem) {
    item.updateOrReplaceAll(writableDatabase)
  }
  
  override fun syncAllBookChapterInfoInShelf() {
    val lastTime = DeviceInfoDeviceStorage.lastSyncBookChapterTime.get()
    // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. The sync runs only when online, in the
    // foreground and at least this long after the last one.
    val interval = 1000 * 60 * 30
    if (NetworkUtil.isNetworkConnected() && !AppStatuses.isAppOnBackGround() &&
        System.currentTimeMillis() - lastTime >= interval) {
      // Stored before the sync runs, so a failed sync still waits the full interval.
      DeviceInfoDeviceStorage.lastSyncBookChapterTime.set(System.currentTimeMillis())
      WRLog.log(Log.INFO, TAG, "syncAllBookChapterInfoInShelf $lastTime")
      // The shelf is read only after a 10 second delay.
      Observable.timer(10, TimeUnit.SECONDS).map {
        // If there are no archives, nothing is synced.
        val archiveBooks = getArchives()?.map { getAllShelfBookInArchive(it.archiveId) }?.flatten() ?: return@map emptyList<Book>()
        val simpleBooks = getSimpleBookListByBookIds(listOf()) ?: return@map emptyList<Book>()
        return@map simpleBooks + archiveBooks
      }.flatMap { books ->
        books.let {
          AccountManager.getInstance().account?.let { account ->
            val ids = it.filter { book ->
              !TextUtils.isEmpty(book.bookId)
            }.map {
              // Leading non-digits are dropped, so "ab12" becomes "12" and "a1b2" becomes "1b2".
              // An id with no digit becomes "".
              val processedId = it.bookId.dropWhile { c ->
                !c.isDigit()
              }
              processedId
            }
            WRLog.log(Log.DEBUG, TAG, "syncAllBookChapterInfoInShelf batch $ids")
            val ret: Observable<Boolean> = BatchSyncChapterInfoWrapper.instance.batchSyncChapterInfo(CONTEXT, ids, it)
            ret
          }
        }
      }.subscribeOn(WRSchedulers.background()).onErrorResumeNext { Observable.empty() }.subscribe()
    }
  }
  
  override fun syncMyShelf(vid: String, forceRefresh: Boolean): Observable<Boolean> {
    WRLog.log(Log.INFO, TAG, "syncMyShelf: $vid")
    return exeSyncMyShelf(vid, forceRefresh)
        .executeSyncRemoteList()
        .doOnNext {
          // Listeners are notified on every emission, whatever its value.
          AccountManager.getInstance().notifyShelfUpdated()
        }.map {
          // Emits true unless the sync result is null.
          it != null
        }.doOnError {
          WRLog.log(Log.ERROR, TAG, "syncMyShelf $vid error", it)
        }
  }
  
  companion object {
    private lateinit var sqlGetShelfItem: String
    private lateinit var sqlQueryShelfOffline: String
  }
}
