package com.tencent.calvaza.shelfservice.model

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

/**
 * Bookkeeping of the shelf changes made offline that resendOfflineShelf sends again. The kinds are
 * the ShelfItem.offline bits of ShelfService: 2 marks a removal still to send, 4 a move into an
 * archive (or a renamed archive) still to send.
 */
object ShelfSyncPolicy {
    private const val TAG = "ShelfSyncPolicy"

    const val OFFLINE_ARCHIVE_DEL = ShelfService.OFFLINE_DELETE

    const val OFFLINE_ARCHIVE_RENAME = ShelfService.OFFLINE_ARCHIVED

    /**
     * Called once the server took the pending change of kind [kind] for the rows of [archiveId]:
     * the rows of the current account that still carry that bit lose it, so a later resend does
     * not send the change twice. Other bits of a row are kept.
     */
    fun syncOfflineArchiveFinish(archiveId: Int, kind: Int) {
        val vid = AccountManager.getInstance().currentLoginAccountVid
        if (vid.isNullOrBlank()) {
            return
        }
        val shelfService = ServiceHolder.shelfService()
        val pending = shelfService.getShelfOffline(vid)?.filter {
            it.archiveId == archiveId && (it.offline and kind) > 0 && !it.book?.bookId.isNullOrEmpty()
        } ?: return
        WRLog.log(Log.INFO, TAG, "syncOfflineArchiveFinish archive[$archiveId] kind:$kind rows:${pending.size}")
        // Rows are written in groups of the same type and the same remaining bits.
        pending.groupBy { it.type.toInt() to (it.offline and kind.inv()) }.forEach { (key, items) ->
            shelfService.replaceShelfItemOfflineAttr(items.map { it.book.bookId }, vid, key.second, key.first)
        }
    }
}
