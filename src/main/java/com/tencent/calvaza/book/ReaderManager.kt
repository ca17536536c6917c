/*
 * Builds one per-process manager for a signed-in account. It opens that account's book database,
 * registers in-memory cache limits for each domain type, and listens for network changes. Most
 * public methods hand off to services got from WRKotlinService. getNotification and
 * updateReviewBookAndDeleteOldBook query the database directly. resendOffline throttles offline
 * retries by a stored timestamp and runs each retry job in turn on a background scheduler.
 * createInstance must run before getInstance, which otherwise throws.
 */
package com.tencent.calvaza.book

import android.util.Log
import com.alibaba.fastjson.JSON
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.accountservice.model.AccountService
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.appservice.model.AppService
import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.correctionservice.CorrectionServiceInterface
import com.tencent.calvaza.kvDomain.generate.KVDeviceRelatedStorage
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookChapterInfo
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ListInfo
import com.tencent.calvaza.model.domain.Setting
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.watcher.NetworkChangedWatcher
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.offlineresend.OfflineRequests
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.preferences.ConditionDeviceStorage
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.report.FeatureResendOfflineInterval
import com.tencent.calvaza.reportservice.model.ReportServiceInterface
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.shelfservice.model.ShelfServiceInterface
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.atomic.AtomicReference
import moai.core.watcher.Watchers
import moai.feature.Features
import moai.storage.Cache
import rx.Observable

/**
 * 将依赖User为单例对象的类进行创建
 */
class ReaderManager private constructor(vid: String) : NetworkChangedWatcher {
    /**
     * Assigned only by initCacheStrategy, which runs during init, so it is set once construction
     * finishes even though the type allows null.
     */
    private var cache: Cache? = null

    /**
     * Opened from the account vid in init; its readable and writable databases serve the cache and
     * the direct SQL queries below.
     */
    private val sqliteHelper: WRBookSQLiteHelper

    fun cache(): Cache? = cache

    /**
     * Catches every Throwable, Errors included, and only logs it with the task name. So in
     * resendOffline one failing job neither stops the jobs after it nor errors the returned
     * Observable.
     */
    private fun doOfflineJob(taskName: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            WRLog.log(
                Log.ERROR,
                TAG,
                "doOfflineJob $taskName fail",
                e
            )
        }
    }

    /**
     * Order matters: sqliteHelper must exist before Cache.create and initCacheStrategy use it.
     * Binding to Watchers comes last, after both fields are assigned.
     */
    init {
        val application = WRApplicationContext.sharedContext()
        sqliteHelper = WRBookSQLiteHelper.createInstance(vid, application)
        Cache.create(application, sqliteHelper)
        initCacheStrategy()
        AccountSettingManager.getInstance()
        Watchers.bind(this)
    }

    /**
     * Each strategy is a factory returning a CacheBuilder that sets how many entries of that type
     * stay in memory over the database opened by sqliteHelper.
     */
    private fun initCacheStrategy() {
        val cache = Cache.from(sqliteHelper.readableDatabase).apply {
            setStrategy(Setting::class.java, {
                // Outside the main process a maximum size of 0 makes Guava evict every entry at
                // once, so Setting lookups there do not keep values in memory. The main process
                // gets an unbounded builder.
                if (!ProcessManager.isMainProcess()) {
                    CacheBuilder.newBuilder().maximumSize(0)
                } else {
                    CacheBuilder.newBuilder()
                }
            })
            // One factory lambda is passed to Book, BookExtra and User, so each of those types is
            // bounded at 200 entries.
            val short = { CacheBuilder.newBuilder().maximumSize(200) }
            setStrategy(Book::class.java, short)
            setStrategy(BookExtra::class.java, short)
            setStrategy(User::class.java, short)
            // Soft values let the garbage collector reclaim chapters under memory pressure, on top
            // of the 500-entry bound.
            setStrategy(Chapter::class.java) {
                CacheBuilder.newBuilder().softValues().maximumSize(500)
            }
            setStrategy(BookChapterInfo::class.java) { CacheBuilder.newBuilder().maximumSize(50) }
            setStrategy(ListInfo::class.java, { CacheBuilder.newBuilder().maximumSize(20) })
        }
        // Published only after every strategy is registered.
        this.cache = cache
    }

    /**
     * Runs on the calling thread and skips the throttle check that resendOffline applies.
     */
    fun doOfflineTimeReport() {
        doOfflineJob("resendOfflineReadingInfos") {
            (ServiceHolder.reportService.invoke() as ReportServiceInterface).resendOfflineReadingInfos()
        }
    }

    /**
     * Only a transition to connected triggers a resend; disconnect events are ignored.
     */
    override fun onNetworkChanged(isConnected: Boolean, isWifi: Boolean, isMobile: Boolean) {
        if (isConnected) {
            doOfflineTimeReport()
        }
    }

    /**
     * The reading friends of a book as stored locally (no network).
     */
    fun getBookReadingRelatesFromDB(bookId: String): BookRelated? =
        WRKotlinService.of(com.tencent.calvaza.readingstat.ReadingStatService::class.java).getBookReadingRelated(bookId)

    /**
     * The list's sync key as stored locally, never below 0 (a list not stored yet gives 0).
     */
    fun getSynckeyNotNegative(listInfoId: String): Observable<Long> =
        WRKotlinService.of(ListInfoService::class.java).getSynckeyNotNegative(listInfoId)

    /**
     * The stored notification whose notifId is [notificationId], with its book and the users it
     * names (sender, replied user, review author) read from the stored users; null when it is not
     * stored.
     */
    fun getNotification(notificationId: Long): com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem? {
        // Reads one row: the notification joined with its book. The cursor is closed by use, and
        // when no row matches the method returns null before any user lookup.
        val db = sqliteHelper.readableDatabase
        val item = db.rawQuery(sqlQueryNotification, arrayOf(notificationId.toString()))?.use { cursor ->
            if (cursor.moveToFirst()) {
                com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem().apply { convertFrom(cursor) }
            } else {
                null
            }
        } ?: return null
        // A null or empty vid returns null without querying. A vid with no stored User row also
        // gives null.
        fun userOf(vid: String?): User? {
            if (vid.isNullOrEmpty()) {
                return null
            }
            return db.rawQuery(sqlQueryUserByVid, arrayOf(vid))?.use { cursor ->
                if (cursor.moveToFirst()) User().apply { convertFrom(cursor) } else null
            }
        }
        // Each of the three users is a separate query, so a field stays null when its vid is
        // missing or not stored.
        item.user = userOf(item.vid)
        item.repliedUser = userOf(item.repliedVid)
        item.reviewUser = userOf(item.reviewVid)
        return item
    }

    /** Every notification (the read items folded or not on screen), from the database, then synced. */
    fun getAllNotifications(foldReadItems: Boolean): com.tencent.calvaza.ui.renderkit.RenderObservable<com.tencent.calvaza.model.domain.NotificationUIList> =
        WRKotlinService.of(com.tencent.calvaza.notification.model.NotificationService::class.java).getAllNotifications(foldReadItems)

    /** The notifications about the book [bookId], from the database, then synced. */
    fun getBookNotifications(bookId: String): com.tencent.calvaza.ui.renderkit.RenderObservable<com.tencent.calvaza.model.domain.NotificationUIList> =
        WRKotlinService.of(com.tencent.calvaza.notification.model.NotificationService::class.java).getBookNotifications(bookId)

    /** Stops the notifications of the review (or book list) of [notifId]; stored as closed on success. */
    fun closeNotification(notifId: Long, reviewId: String, bookListId: String): Observable<com.tencent.calvaza.notification.model.BooleanCalvaZaResponse> =
        WRKotlinService.of(com.tencent.calvaza.notification.model.NotificationService::class.java).closeNotificationAndSave(notifId, reviewId, bookListId)

    /** Receives again the notifications of the review (or book list) of [notifId]; stored as open on success. */
    fun openNotification(notifId: Long, reviewId: String, bookListId: String): Observable<com.tencent.calvaza.notification.model.BooleanCalvaZaResponse> =
        WRKotlinService.of(com.tencent.calvaza.notification.model.NotificationService::class.java).openNotificationAndSave(notifId, reviewId, bookListId)

    /** Marks [items] read on the server and then in the database. */
    fun markNotificationsRead(items: List<com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem>): Observable<Boolean> =
        WRKotlinService.of(com.tencent.calvaza.notification.model.NotificationService::class.java).markItemsRead(items)

    /** Deletes the notification [notifId] on the server and then in the database. */
    fun deleteNotification(notifId: Long): Observable<Boolean> =
        WRKotlinService.of(com.tencent.calvaza.notification.model.NotificationService::class.java).deleteNotificationAndSave(notifId)

    fun updateBookSubscribeIdx(book: Book, subscribeIdx: Int) {
        WRKotlinService.of(BookService::class.java).updateBookSubscribeIdx(book, subscribeIdx)
    }

    /**
     * The book behind [oldBookId] now answers as [book] (another bookId): the local reviews of the
     * old book move to the new one, and the old book's info is deleted.
     */
    fun updateReviewBookAndDeleteOldBook(oldBookId: String, book: Book) {
        // With equal ids the old book is the current one, so deleting it would remove the book
        // being kept.
        if (oldBookId == book.bookId) {
            return
        }
        // Review.book holds the generated id, not the raw bookId, so both sides go through
        // Book.generateId. Reviews move before the old book's info is deleted.
        sqliteHelper.writableDatabase.execSQL("UPDATE Review SET book = ? WHERE book = ?",
                arrayOf<Any>(Book.generateId(book.bookId), Book.generateId(oldBookId)))
        val bookService = WRKotlinService.of(BookService::class.java)
        // When the old book is not stored, getBook gives null and nothing is deleted.
        bookService.getBook(oldBookId)?.let { bookService.deleteBookInfo(it) }
    }

    /**
     * The list info (sync key, more flag, total count) stored under [listInfoId]; a fresh one
     * with sync key -1 when none is stored yet, so callers can fill it in and save it.
     */
    fun getListInfo(listInfoId: String): ListInfo =
        WRKotlinService.of(ListInfoService::class.java).getListInfo(listInfoId)

    /**
     * Synchronized so two callers cannot both pass the interval check before the new timestamp is
     * written.
     */
    @Synchronized
    fun resendOffline(): Observable<Unit> {
        // The interval is compared against a millisecond difference below, so it is used as
        // milliseconds.
        val featureTime = Features.get<Int>(FeatureResendOfflineInterval::class.java).toLong()
        val now = System.currentTimeMillis()
        // The stored value is parsed as a Long. A missing or unparsable value yields null, and
        // defaultValue is used instead.
        val lastTime = ConditionDeviceStorage.resendOfflineTime.run { JSON.parseObject(KVDeviceRelatedStorage(prefix + prefKey).value, Long::class.java) ?: defaultValue }
        // Equality still counts as too soon. For example, with an interval of 600000 and a last
        // run 300000 ms ago, 300000 <= 600000 returns an empty Observable.
        if (now - lastTime <= featureTime) {
            return Observable.empty()
        }
        // The timestamp is written before the work is subscribed. A second call within the
        // interval is therefore skipped even if this Observable is never subscribed.
        ConditionDeviceStorage.resendOfflineTime.set(System.currentTimeMillis())
        // fromCallable defers all jobs until subscription, and subscribeOn moves them to the
        // background scheduler. The jobs run one after another in the order written and emit Unit
        // once. After the last job the timestamp is set again, so the next interval counts from
        // completion.
        return Observable
                .fromCallable {
                    /* 上报阅读时间 */
                    doOfflineJob("resendOfflineReadingInfos") {
                        (ServiceHolder.reportService.invoke() as ReportServiceInterface).resendOfflineReadingInfos()
                    }
                    // Each service is resolved inside its own doOfflineJob block, so a failure
                    // while getting a service is caught and logged too.
                    doOfflineJob("resendOfflineUserSignature") {
                        WRKotlinService.of(AccountService::class.java).resendOfflineUserSignature()
                    }
                    doOfflineJob("resendOfflinePayFreeBook") {
                        WRKotlinService.of(PayService::class.java).resendOfflinePayFreeBook()
                    }
                    doOfflineJob("resendOfflineBookmark") {
                        WRKotlinService.of(NoteService::class.java).resendOfflineBookmark()
                    }
                    doOfflineJob("resendOfflineReview") {
                        WRKotlinService.of(SingleReviewService::class.java).resendOfflineReview()
                    }
                    doOfflineJob("resendOfflineShelf") {
                        (ServiceHolder.shelfService.invoke() as ShelfServiceInterface).resendOfflineShelf()
                    }
                    doOfflineJob("resendOfflineArchive") {
                        (ServiceHolder.shelfService.invoke() as ShelfServiceInterface).resendOfflineArchive()
                    }
                    doOfflineJob("resendOfflineCorrection") {
                        (ServiceHolder.correctionService.invoke() as CorrectionServiceInterface).resendOfflineCorrection()
                    }
                    doOfflineJob("resendOfflineBookInventory") {
                        WRKotlinService.of(BookInventoryService::class.java).resendOfflineBookInventory()
                    }
                    doOfflineJob("resendOfflineConsumeInfo") {
                        WRKotlinService.of(AppService::class.java).resendOfflineConsumeInfo()
                    }
                    doOfflineJob("resendRecommendLike") {
                        WRKotlinService.of(ReadingStatService::class.java).resendRecommendLike()
                    }
                    // OfflineRequests.resendOffLine runs last, after all service-specific resends.
                    doOfflineJob("resendOffLineRequest") {
                        OfflineRequests.resendOffLine()
                    }
                    /* 全部离线重试完成时, 记录离线重发的时间点 */
                    ConditionDeviceStorage.resendOfflineTime.set(System.currentTimeMillis())
                }
                .subscribeOn(WRSchedulers.background())
    }

    /**
     * The SQL strings are built once and shared by every getNotification call.
     */
    companion object {
        /**
         * LEFT JOIN keeps a notification whose book is not stored; its book columns then come back
         * null.
         */
        private val sqlQueryNotification = "SELECT " + com.tencent.calvaza.model.domain.Notification.getAllQueryFields() +
                "," + Book.getAllQueryFields() + " FROM Notification LEFT JOIN Book ON Notification.book = Book.id" +
                " WHERE Notification.notifId = ?"
        /**
         * Matches on User.userVid, the column the notification's vid fields are looked up by.
         */
        private val sqlQueryUserByVid = "SELECT " + User.getAllQueryFields() + " FROM User WHERE User.userVid = ?"

        private val TAG = "ReaderManager"
        /**
         * Holds the single manager; it stays null until createInstance publishes one.
         */
        private val instance = AtomicReference<ReaderManager>()

        /**
         * Synchronized and looping until the reference is set. Once a manager exists, later calls
         * return at once, even with a different vid.
         */
        @JvmStatic
        @Synchronized
        fun createInstance(vid: String) {
            // Reader.init runs with the same vid's account database path before the manager is
            // published, so getInstance never sees a manager whose Reader is not set up.
            while (instance.get() == null) {
                val readerManager = ReaderManager(vid)
                Reader.init(WRApplicationContext.sharedContext(), WRBaseSqliteHelper.getAccountDBPath(vid))

                // compareAndSet publishes only into an empty slot. If the slot is already filled,
                // the loop condition ends the loop.
                if (instance.compareAndSet(null, readerManager)) {
                    return
                }
            }
        }

        /**
         * Throws NullPointerException through !! when createInstance has not run yet.
         */
        @JvmStatic
        fun getInstance(): ReaderManager {
            return instance.get()!!
        }
    }
}
