package com.tencent.calvaza.shelfservice.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.commonwatcher.ShelfWatcher
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.rxutil.TransformerFlatten
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.util.Date
import moai.core.watcher.Watchers
import rx.Observable

class ShelfService : CalvaZaKotlinService(), GetCurrentUserAction, BaseShelfService, ShelfServiceInterface {

    private fun ShelfBook.isUpdating() =
            this.shelfType == 0 &&
                    ServiceHolder.bookHelper.isUpdating(this)

    private fun modifyDBShelfItemOfflineAttr(vid: String, bookIds: Iterable<String>, addAttr: Int, eraseAttr: Int, type: Int) {
        val bookIdsInSQL = StringBuilder()
        val bookIdsInLog = StringBuilder("Modify shelf attr, bookIds:[")
        bookIds.forEach {
            // Null or empty ids are skipped; if every id is skipped, no UPDATE runs.
            if (it.isNullOrEmpty()) {
                return@forEach
            }
            // The comma goes before every id except the first, so the IN list has no stray
            // separator.
            if (bookIdsInSQL.isNotEmpty()) {
                bookIdsInSQL.append(",")
                bookIdsInLog.append(",")
            }
            bookIdsInSQL.append(Book.generateId(it))
            bookIdsInLog.append(it)
        }
        if (bookIdsInSQL.isEmpty()) {
            return
        }
        // New offline = (offline | addAttr) & ~eraseAttr, so a bit in both masks ends up cleared.
        // Example: offline 0101, add 0010, erase 0100 gives 0011.
        writableDatabase.execSQL("UPDATE ShelfItem SET offline = ((ShelfItem.offline|(?))&~(?)) " +
                "WHERE ShelfItem.vid = ? AND ShelfItem.book IN (#bookIdList) AND ShelfItem.type = ? "
                        .replace("#bookIdList", bookIdsInSQL.toString()),
                arrayOf(addAttr.toString(), eraseAttr.toString(), vid, type.toString()))
        bookIdsInLog.append(",addAttr:").append(addAttr)
                .append(",eraseAttr:").append(eraseAttr)
                .append(",type:").append(type)
        WRLog.log(3, TAG, bookIdsInLog.toString())
    }

    private fun modifyShelfItemOfflineAttr(vid: String?, bookIds: Iterable<String>?, albumIds: Iterable<String>?, addAttr: Int, eraseAttr: Int) {
        // A null or empty vid changes nothing.
        vid ?: return
        if (vid.isNullOrEmpty()) {
            return
        }
        if (bookIds?.iterator()?.hasNext() == true) {
            modifyDBShelfItemOfflineAttr(vid, bookIds, addAttr, eraseAttr, 0)
        }
        if (albumIds?.iterator()?.hasNext() == true) {
            // Album rows are keyed by "ALBUM_"-prefixed ids and type 3; book rows use raw ids and
            // type 0.
            modifyDBShelfItemOfflineAttr(vid, albumIds.map { "ALBUM_$it" }, addAttr, eraseAttr, 3)
        }
    }

    private fun saveBookToShelf(bookIds: List<String>?, type: Int, readDate: Date, updateSecret: Boolean): Observable<List<ShelfItem>> {
        // A null or empty list emits a single null instead of an empty list.
        if (bookIds.isNullOrEmpty()) {
            return Observable.just(null)
        }
        return ServiceHolder.bookService().listBooks(bookIds).compose(TransformerFlatten()).map {
            val currentAccountVid = AccountManager.instance.currentLoginAccountVid
            //如果添加到书架的书没有加密，替换加密属性为默认加密属性
            if (updateSecret && !it.secret) {
                val defaultSecret = ServiceHolder.accountSettingManager.addToShelfSecret
                it.secret = defaultSecret
                it.updateOrReplace(writableDatabase)
            }
            // An empty bookId is only reported; the shelf item is still saved.
            if (it.bookId.isNullOrEmpty()) {
                WRCrashReport.reportToRDM("saveBookToShelf bookID is empty" + bookIds)
            }
            val shelfItemNew = ShelfItem()
            shelfItemNew.book = it
            shelfItemNew.vid = currentAccountVid
            shelfItemNew.type = type
            shelfItemNew.archiveId = 0
            shelfItemNew.readUpdateTime = readDate
            // New shelf items always start with offline set to 1.
            shelfItemNew.offline = 1

            shelfItemNew.updateOrReplaceAll(writableDatabase)
            ServiceHolder.userHelper.mandarinDomain(shelfItemNew)
            shelfItemNew
        }.toList()
    }

    private fun saveAlbumToShelf(albumIds: List<String?>, readDate: Date, updateSecret: Boolean): Observable<Unit> {
        return Observable.just(Unit)
    }

    private fun saveSyncRemoteList(vid: String, bl: ShelfList?, isNotifyShelfUpdated: Boolean = true, isPreloadResource: Boolean = true): Boolean {
        // A null or empty list writes nothing, sends no notice and returns false.
        if (bl != null && !bl.isContentEmpty) {
            bl.vid = vid
            bl.handleResponse(writableDatabase)
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            if (isNotifyShelfUpdated) {
                //通知UI更新
                Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            }
            WRLog.log(4, "PreloadManager", "syncMyShelf call preloadResource")
            if (isPreloadResource) {
                onShelfSync()
            }
            return true
        }
        return false
    }

    companion object {

        /**
         * Defaults to a no-op until something assigns it.
         */
        var onShelfSync: (() -> Unit) = {
        }
    }
}
