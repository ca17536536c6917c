package com.tencent.calvaza.notification.model

import com.tencent.calvaza.book.ReaderManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Notification
import com.tencent.calvaza.model.domain.NotificationList
import com.tencent.calvaza.model.domain.NotificationUIList
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.ui.renderkit.RenderObservable
import rx.Observable

/**
 * The notification list: synced incrementally into the Notification table (sync key under
 * NotificationList.generateListInfoId()) and read back as unread items, then read ones, newest
 * first. Open, close, read and delete go to the server and are then written to the stored rows,
 * so a reload from the database shows them.
 */
class NotificationService(impl: BaseNotificationService) : CalvaZaKotlinService(), BaseNotificationService by impl {

    /**
     * Every stored notification. [foldReadItems] only tells how the list is shown (the read items
     * folded behind one row or not, see NotificationAdapter); the data is the same.
     */
    fun getAllNotifications(@Suppress("UNUSED_PARAMETER") foldReadItems: Boolean): RenderObservable<NotificationUIList> =
            RenderObservable(Observable.fromCallable { loadNotifications(null) }, syncNotificationList())

    /** The stored notifications about the book [bookId]; the sync is the same as the full list's. */
    fun getBookNotifications(bookId: String): RenderObservable<NotificationUIList> =
            RenderObservable(Observable.fromCallable { loadNotifications(bookId) }, syncNotificationList())

    /** Syncs from the stored sync key and saves the notifications and their users; true when anything changed. */
    fun syncNotificationList(): Observable<Boolean> {
        val synckey = ReaderManager.getInstance().getListInfo(NotificationList.generateListInfoId()).synckey
        return syncNotifications(if (synckey < 0) 0 else synckey, SYNC_COUNT)
                .map { list ->
                    val db = writableDatabase
                    db.beginTransactionNonExclusive()
                    try {
                        list.users?.forEach { it.updateOrReplaceAll(db) }
                        list.items?.forEach { it.updateOrReplaceAll(db) }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                    list.handleResponse(db) || !list.isContentEmpty
                }
    }

    /** Closes on the server; on success the stored rows of that review or book list read as closed. */
    fun closeNotificationAndSave(notifId: Long, reviewId: String, bookListId: String): Observable<BooleanCalvaZaResponse> =
            closeNotification(notifId, reviewId, bookListId).doOnNext {
                if (it.result) saveOpenState(reviewId, bookListId, 0)
            }

    /** Opens on the server; on success the stored rows of that review or book list read as open. */
    fun openNotificationAndSave(notifId: Long, reviewId: String, bookListId: String): Observable<BooleanCalvaZaResponse> =
            openNotification(notifId, reviewId, bookListId).doOnNext {
                if (it.result) saveOpenState(reviewId, bookListId, 1)
            }

    /** Tells the server the items were read, then stores them as read; emits whether the server agreed. */
    fun markItemsRead(items: List<NotificationItem>): Observable<Boolean> {
        val ids = items.map { it.notifId }
        return markNotificationsRead(ids).map { result ->
            if (result.isSuccess) {
                val db = writableDatabase
                ids.forEach { db.execSQL(sqlMarkRead, arrayOf<Any>(it)) }
            }
            result.isSuccess
        }
    }

    /** Deletes on the server; the stored row goes only once the server agrees. */
    fun deleteNotificationAndSave(notifId: Long): Observable<Boolean> =
            deleteNotification(notifId).map { result ->
                if (result.isSuccess) {
                    Notification.delete(writableDatabase, Notification.fieldNameNotifIdRaw + " = ?", arrayOf(notifId.toString()))
                }
                result.isSuccess
            }

    /** Matches as NotificationUIList.updateOpenState does: an empty id matches nothing. */
    private fun saveOpenState(reviewId: String, bookListId: String, state: Int) {
        val db = writableDatabase
        if (reviewId.isNotEmpty()) {
            db.execSQL(sqlUpdateOpenByReview, arrayOf<Any>(state, reviewId))
        }
        if (bookListId.isNotEmpty()) {
            db.execSQL(sqlUpdateOpenByBookList, arrayOf<Any>(state, bookListId))
        }
    }

    private fun loadNotifications(bookId: String?): NotificationUIList {
        val db = readableDatabase
        val cursor = if (bookId == null) {
            db.rawQuery(sqlQueryAll, null)
        } else {
            db.rawQuery(sqlQueryByBook, arrayOf(Book.generateId(bookId).toString()))
        }
        val unread = ArrayList<NotificationItem>()
        val read = ArrayList<NotificationItem>()
        cursor?.use {
            while (it.moveToNext()) {
                val item = NotificationItem()
                item.convertFrom(it)
                if (item.isRead) read.add(item) else unread.add(item)
            }
        }
        val users = HashMap<String, User?>()
        fun userOf(vid: String?): User? {
            if (vid.isNullOrEmpty()) {
                return null
            }
            return users.getOrPut(vid) {
                db.rawQuery(sqlQueryUserByVid, arrayOf(vid))?.use { c ->
                    if (c.moveToFirst()) User().apply { convertFrom(c) } else null
                }
            }
        }
        (unread + read).forEach {
            it.user = userOf(it.vid)
            it.repliedUser = userOf(it.repliedVid)
            it.reviewUser = userOf(it.reviewVid)
        }
        return NotificationUIList().apply {
            unReadData = unread
            readData = read
        }
    }

    companion object {
        private const val SYNC_COUNT = 50
        private val sqlQueryBase = "SELECT " + Notification.getAllQueryFields() + "," + Book.getAllQueryFields() +
                " FROM Notification LEFT JOIN Book ON Notification.book = Book.id"
        private val sqlQueryAll = "$sqlQueryBase ORDER BY Notification.updateTime DESC"
        private val sqlQueryByBook = "$sqlQueryBase WHERE Notification.book = ? ORDER BY Notification.updateTime DESC"
        private val sqlQueryUserByVid = "SELECT " + User.getAllQueryFields() + " FROM User WHERE User.userVid = ?"
        private const val sqlMarkRead = "UPDATE Notification SET isRead = 1 WHERE notifId = ?"
        private const val sqlUpdateOpenByReview = "UPDATE Notification SET isOpen = ? WHERE reviewId = ?"
        private const val sqlUpdateOpenByBookList = "UPDATE Notification SET isOpen = ? WHERE booklistId = ?"
    }
}
