/*
 * Keeps a story feed of reviews in two local stores: ordered review-id lists in the
 * KVStoryFeedList key-value domain (one regular, one kk-like) and the review rows and
 * StoryFeedMeta in the SQL database. Reads go from an id list page to queryReviewListByIds, which
 * joins the rows and returns them in the list's order. Syncing fetches both lists from the server,
 * stores each response, then merges the ids into the regular list. Report calls check the network,
 * run on the background scheduler and drop their result. Per-review scroll state lives in
 * KVStoryDetailScroll, and the companion keeps an in-memory page counter and page/index map.
 */
package com.tencent.calvaza.home.storyFeed.model

import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.store.feed.domain.StoryStatusReportType
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.util.Pair
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopRecyclerView
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopWebView
import com.qmuiteam.qmui.nestedScroll.c_2
import com.github.hf.leveldb.exception.LevelDBClosedException
import com.github.hf.leveldb.exception.LevelDBCorruptionException
import com.github.hf.leveldb.exception.LevelDBException
import com.github.hf.leveldb.exception.LevelDBIOException
import com.github.hf.leveldb.exception.LevelDBIteratorNotValidException
import com.github.hf.leveldb.exception.LevelDBNotFoundException
import com.github.hf.leveldb.exception.LevelDBSnapshotOwnershipException
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.model.ShelfWatcher
import com.tencent.calvaza.comic.layout.StoryComicReaderLayout
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.kvDomain.generate.KVStoryDetailScroll
import com.tencent.calvaza.kvDomain.generate.KVStoryFeedList
import com.tencent.calvaza.kvDomain.generate.KVStoryFeedListDelegate
import com.tencent.calvaza.kvDomain.generate.append
import com.tencent.calvaza.kvDomain.generate.deleteReviewId
import com.tencent.calvaza.kvDomain.generate.getHeadReviewList
import com.tencent.calvaza.kvDomain.generate.getReviewListAfter
import com.tencent.calvaza.kvDomain.generate.getReviewListBefore
import com.tencent.calvaza.kvDomain.generate.getTailReviewList
import com.tencent.calvaza.kvDomain.generate.set
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ShelfItem
import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.module.webContent.ReviewWebContentLoader
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.readerLayout.StoryReaderLayout
import com.tencent.calvaza.review.book.model.BookReviewListService
import com.tencent.calvaza.review.model.ReviewListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import d.c.b.a.k
import moai.core.utilities.string.StringExtention
import moai.core.watcher.Watchers
import moai.io.Hashes
import moai.rx.TransformerShareTo
import rx.Observable
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Forwards every BaseStoryFeedService member to imp. The readableDatabase and writableDatabase
 * used throughout come from the class hierarchy, not from imp.
 */
@Suppress("unused")
class StoryFeedService(imp: BaseStoryFeedService): CalvaZaKotlinService(), BaseStoryFeedService by imp {

    /**
     * The int in type is what doReport, reportRelated and reportReadingTime send as the report
     * type, so each constant's number must stay distinct and stable.
     */
    enum class ReportType(val type: Int) {
        EXPOSURE(1),
        GO_DETAIL(2),
        PRAISE(3),
        REPOST(4),
        COMMENT(5),
        REF(6),
        NOT_INTERESTED(7),
        READING_TIME(8),

        /**
         * These two go through reportRelated, which also puts the related review id into every
         * meta.
         */
        RELATED_EXPOSURE(9),
        RELATED_CLICK(10);
    }

    /**
     * Clears the cached web content for the review and removes its id from the chosen list. The
     * removal is recorded through domain.update with the batch that KVDomain.use supplies, so that
     * call must stay inside the block. Rows in the review tables are left in place.
     */
    fun delete(reviewId: String, isKKLike: Boolean) {
        KVDomain.use(KVStoryFeedList(isKKLike)) { domain, batch ->
            ReviewWebContentLoader.getInstance().clear(listOf(reviewId))
            domain.deleteReviewId(reviewId)
            domain.update(batch)
        }
    }

    /**
     * Does nothing while offline. Sends one meta per review, in the same order as the ids, with
     * empty hints when a review has no StoryFeedMeta. Errors are logged and become null, so the
     * subscription never fails and the caller gets no outcome.
     */
    fun doReport(context: Context, type: ReportType, reviewList: Array<ReviewWithExtra>) {
        if (!NetworkUtil.isNetworkConnected()) {
            return
        }
        report(
                type = type.type,
                reviewIds = reviewList.map { it.reviewId },
                metas = reviewList.map {
                    StoryReportMeta().apply {
                        hints = it.storyFeedMeta?.hints ?: ""
                    }
                }
        ).subscribeOn(WRSchedulers.background())
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "report(type = ${type.type}):", it)
                    null
                }
                .subscribe()
    }

    /**
     * Reads only when subscribed. It returns whatever saveDetailScrollInfo last stored for this
     * review id.
     */
    fun getDetailScrollInfo(reviewId: String): Observable<StoryDetailScrollInfo> {
        return Observable.fromCallable {
            KVStoryDetailScroll(reviewId).scrollInfo
        }
    }

    /**
     * Chooses the id page from the anchor and direction. With no anchor, loadMore takes the tail
     * and otherwise the head. With an anchor, for example ("r5", loadMore = true), it takes up to
     * count ids after r5, and with loadMore = false the ids before it. Ids with no matching row
     * are dropped, so fewer than count reviews may come back.
     */
    fun getReviewListFromDb(
            loadMore: Boolean, count: Int,
            anchorReviewId: String? = null, isKKLike: Boolean = false): Observable<List<ReviewWithExtra>> {
        return Observable.fromCallable {
            val kvStoryFeedList = KVStoryFeedList(isKKLike)
            val applicationIds = if (anchorReviewId == null) {
                if (loadMore) kvStoryFeedList.getTailReviewList(count)
                else kvStoryFeedList.getHeadReviewList(count)
            } else {
                if (loadMore) kvStoryFeedList.getReviewListAfter(anchorReviewId, count)
                else kvStoryFeedList.getReviewListBefore(anchorReviewId, count)
            }

            queryReviewListByIds(applicationIds)
        }
    }

    /**
     * Always reads the regular list, because isKKLike keeps its default. Each review is wrapped as
     * a TYPE_NORMAL feed.
     */
    fun getStoryFeedListFromDb(
            count: Int, anchorReviewId: String? = null, loadMore: Boolean = false): Observable<List<StoryFeed>> {
        return getReviewListFromDb(loadMore, count, anchorReviewId).map { list ->
            list.map { StoryFeed().apply {
                review = it
                type = StoryFeed.TYPE_NORMAL
            } }
        }
    }

    /**
     * Blocks on each page inside the callable, so the subscriber's thread waits until every page
     * has loaded. With count = 10, the first pass takes the head page and each later pass takes
     * the 10 ids after the last loaded review. The loop stops when the target appears or when a
     * pass adds nothing. If the target never appears, every loaded page is kept.
     */
    fun getStoryFeedListTillReviewIdFromDb(targetReviewId: String, count: Int): Observable<List<StoryFeed>> {
        return Observable.fromCallable {
            var feeds = mutableListOf<StoryFeed>()
            var manuallyLoadReviewId: String? = null
            // keep loading pages until the target review is found or nothing new is loaded
            while (feeds.none { it.review?.reviewId == targetReviewId }) {
                val oldSize = feeds.size
                val newFeeds = if (manuallyLoadReviewId == null) {
                    getStoryFeedListFromDb(count).toBlocking().toFuture().get()
                } else {
                    getStoryFeedListFromDb(count, manuallyLoadReviewId, true).toBlocking().toFuture().get()
                }
                feeds.addAll(newFeeds)
                val newSize = feeds.size
                if (oldSize == newSize) {
                    break
                }
                // The next page is anchored on the last loaded review, which is the same anchor
                // getReviewListFromDb uses for loadMore.
                manuallyLoadReviewId = feeds.lastOrNull()?.review?.reviewId
            }
            // The cut is based on the regular list's last-read id, whatever the target is. For
            // example, with 25 feeds and the last-read review at index 7, the result is the first
            // 8.
            val lastReadReviewId = KVStoryFeedList(false).lastReadReviewId
            val lastReadIndex = feeds.indexOfFirst { it.review?.reviewId == lastReadReviewId }
            if (lastReadIndex >= 0 && lastReadIndex <= feeds.size - 1) {
                feeds = feeds.subList(0, lastReadIndex + 1)
            }
            feeds
        }
    }

    /**
     * Tries the local chapter review first. Only when it is null does it sync the chapter from the
     * server and query again, and that second result is emitted as it is, even if it is still
     * null.
     */
    fun loadChapterReview(bookId: String, chapterUid: Int): Observable<ChapterFakeReview> {
        return Observable.fromCallable { queryChapterReview(bookId, chapterUid) }.flatMap {
            when {
                it != null -> {
                    Observable.just(it)
                }
                else -> {
                    WRKotlinService.of(BookReviewListService::class.java)
                            .syncChapterReview(bookId, chapterUid).map {
                                queryChapterReview(bookId, chapterUid)
                            }
                }
            }
        }
    }

    /**
     * A blank id counts as not cached and triggers a sync. If the sync stores nothing, the
     * re-query emits an empty string.
     */
    fun loadChapterReviewId(bookId: String, chapterUid: Int): Observable<String> {
        return Observable.fromCallable { queryChapterReviewId(bookId, chapterUid) }.flatMap { reviewId ->
            when {
                reviewId.isNotBlank() -> {
                    Observable.just(reviewId)
                }
                else -> {
                    WRKotlinService.of(BookReviewListService::class.java)
                            .syncChapterReview(bookId, chapterUid).map {
                                queryChapterReviewId(bookId, chapterUid)
                            }
                }
            }
        }
    }

    /**
     * Writes the server response into the database, then reads the reviews back through
     * queryReviewListByIds. The output keeps the server's id order, and a null data list gives an
     * empty result. An empty response is also reported to Osslog.
     */
    fun loadRecommend(reviewId: String, hints: String, count: Int = 10): Observable<List<ReviewWithExtra>> {
        return NetworkUtil.checkNetWork(getRelatedArticles(reviewId, hints, count)).map {
            if (it.isContentEmpty()) {
                OsslogCollect.logReport(OsslogDefine.StoryFeed.Storyline_GetRecommendList_Null)
            }
            it.handleResponse(writableDatabase)
            val result = it.data?.mapNotNull { it.reviewId }?.toList()
            queryReviewListByIds(result)
        }
    }

    /**
     * Returns null only for a blank id. Otherwise it always returns a meta, left at its defaults
     * when no row matches. The cursor is closed by use.
     */
    fun loadStoryFeedMetaByReviewId(reviewId: String): StoryFeedMeta? {
        return if (StringExtention.isBlank(reviewId)) {
            null
        } else readableDatabase.rawQuery(sqlQueryStoryFeedMeta, arrayOf(reviewId)).use {
            val meta = StoryFeedMeta()
            if (it.moveToFirst()) {
                meta.convertFrom(it)
            }
            meta
        }
    }

    /**
     * Divides the caller's doc.duration by 1000 in place, so passing the same doc again divides it
     * again. A report is sent only when the divided value is positive, and failures are logged and
     * end as an empty stream.
     */
    fun reportDocStatus(context: Context, reviewId: String, meta: StoryStatusReportMeta, doc: StoryDocReportInfo) {
        if (NetworkUtil.isNetworkConnected()) {
            doc.run { duration /= 1000 }
            if (doc.duration > 0) {
                APIReportDOCStatus(
                        type = StoryStatusReportType.DOC.type,
                        reviewId = reviewId,
                        netType = NetworkUtil.getNetworkType().value,
                        meta = meta,
                        doc = doc).subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext {
                            WRLog.log(Log.ERROR, "storyfeed-reportstatus", "reportDocStatus failed", it)
                            Observable.empty()
                        }.subscribe()
            }
        }
    }

    /**
     * Sends a single review with one meta that carries hints, readingTime and progress.
     * isMiniVideo is false when the review has no videoInfo.
     */
    fun reportReadingTime(
            context: Context, reviewWithExtra: ReviewWithExtra, readingTime: Int, progress: Float = 0f) {
        if (!NetworkUtil.isNetworkConnected()) {
            return
        }
        report(
                type = ReportType.READING_TIME.type,
                reviewIds = mutableListOf(reviewWithExtra.reviewId).toList(),
                metas = mutableListOf(StoryReportMeta().apply {
                    hints = reviewWithExtra.storyFeedMeta?.hints ?: ""
                    this.readingTime = readingTime
                    this.progress = progress
                    isMiniVideo = reviewWithExtra.videoInfo?.isMiniVideo ?: false
                }).toList()
        ).subscribeOn(WRSchedulers.background())
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "reportReadingTime error:", it)
                    null
                }
                .subscribe()
    }

    /**
     * Same flow as doReport, but every meta also carries relatedReviewId so the server can tie
     * these reviews to the one they were shown with.
     */
    fun reportRelated(context: Context, type: ReportType, relatedReviewId: String, reviewList: Array<ReviewWithExtra>) {
        if (!NetworkUtil.isNetworkConnected()) {
            return
        }
        report(
                type = type.type,
                reviewIds = reviewList.map { it.reviewId },
                metas = reviewList.map {
                    StoryReportMeta().apply {
                        hints = it.storyFeedMeta?.hints ?: ""
                        this.relatedId = relatedReviewId
                    }
                }
        ).subscribeOn(WRSchedulers.background())
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "report(type = ${type.type}):", it)
                    null
                }
                .subscribe()
    }

    /**
     * Matches on the StoryFeedMeta row id, not the review id, and sets its offset back to 0. Any
     * error is swallowed.
     */
    fun resetMetaOffsetInfo(metaId: Int) {
        Observable.fromCallable {
            writableDatabase.execSQL(sqlResetMetaOffsetInfo, arrayOf(metaId.toString()))
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Builds the info from keys that the nested scroll layout and the bottom panel wrote into the
     * bundle. A pager index of -1 means none was saved. The top-view fields are filled by
     * saveTopInfo before the info is written to the review's KVStoryDetailScroll entry.
     */
    fun saveDetailScrollInfo(
            coordinatorLayout: QMUIContinuousNestedScrollLayout,
            reviewId: String, bundle: Bundle) {
        Observable.fromCallable {
            val info = StoryDetailScrollInfo()
            info.outerOffset = bundle.getInt("@qmui_nested_scroll_layout_offset", 0)
            info.operatePagerIndex = bundle.getInt("wr_scroll_info_bottom_panel_cur_pos", -1)

            saveTopInfo(coordinatorLayout.topView, bundle, info)

            KVDomain.use(KVStoryDetailScroll(reviewId)) { kvStoryDetailScroll, batch ->
                kvStoryDetailScroll.scrollInfo = info
                kvStoryDetailScroll.update(batch)
            }
            info
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    // LevelDB failures are logged, reported and followed by a local log upload.
                    // Any other error is dropped without logging. Either way the stream ends
                    // empty.
                    when (it) {
                        is LevelDBException,
                        is LevelDBClosedException,
                        is LevelDBCorruptionException,
                        is LevelDBIOException,
                        is LevelDBIteratorNotValidException,
                        is LevelDBSnapshotOwnershipException,
                        is LevelDBNotFoundException -> {
                            WRLog.errorlog("KVStoryDetailScroll", "save detail scroll info failed", it)
                            OsslogCollect.logReport(OsslogDefine.LevelDB.Error)
                            FeedbackManager.instance?.uploadLocalLogByHardCode()
                        }
                        else -> {
                        }
                    }
                    Observable.empty()
                }.subscribe()
    }

    /**
     * Runs only when subscribed. Loads the fixed "storyFeedbook" book, or builds it when missing,
     * then sets its updateTime to now and upserts it. It then does the same for the current
     * account's shelf item with type 0 and archive 0. Finally it stamps the global shelf update
     * time, notifies ShelfWatcher and emits true.
     */
    fun updateShelfStoryFeedTime(date: Date?  = null): Observable<Boolean> {
        return Observable.fromCallable {
            WRKotlinService.of(BookService::class.java).getBook("storyFeedbook")
        }.map {
            val book = (it ?: Book().apply {
                bookId = "storyFeedbook"
                title = "看一看"
                cover = "https://cdn.example/static/icon_top_stories_cover.png"
                isSecret = true
                author = ""
            }).apply {
                updateTime = Date()
                updateOrReplace(writableDatabase)
            }
            Pair(WRKotlinService.of(ShelfService::class.java).getShelfItem(AccountManager.getInstance().currentLoginAccountVid, "storyFeedbook", 0), book)
        }.map {
            (it.first ?: ShelfItem().apply {
                book = it.second
                vid = AccountManager.getInstance().currentLoginAccountVid
                type = 0
                show = 1
                archiveId = 0
                // Inside this apply, book is the shelf item's book that was just set, so the
                // romanization uses the story feed book's title.
                madarinLatin = book.run { UserHelper.mandarinRomanization(title) }
                authorLatin = ""
            }).apply {
                // readUpdateTime takes the given date, or now when null, and isUpdate is cleared
                // so the entry is not marked as updated.
                isUpdate = false
                readUpdateTime = date ?: Date()
                updateOrReplace(writableDatabase)
            }
            ModuleContext.SHELF_UPDATE_TIME = System.currentTimeMillis()
            Watchers.of(ShelfWatcher::class.java).myShelfUpdated(true)
            true
        }
    }

    /**
     * Upserts the meta for one review on the background scheduler. Callers get no result.
     */
    fun updateStoryFeedMeta(reviewId: String, hints: String, offset: Int) {
        Observable.fromCallable {
            StoryFeedMeta().apply {
                this.reviewId = reviewId
                this.hints = hints
                this.offset = offset
                updateOrReplace(writableDatabase)
            }
        }.subscribeOn(WRSchedulers.background()).subscribe()
    }

    /**
     * Waits for both the kk-like sync and the regular sync, because zip needs one emission from
     * each. Their ids are merged, de-duplicated and shuffled, then written only to the regular
     * list. For example, [a, b] and [b, c] become a shuffled [a, b, c]. When appending to a stored
     * [a], only b and c are added. The returned count is whatever set or append reports.
     */
    fun syncStoryFeeds(count: Int, prepend: Boolean): Observable<Int> {
        return Observable.zip(
                syncStoryFeeds(count, prepend, true),
                syncStoryFeeds(count, prepend, false)) { initData, loadData ->
            val kvStoryFeedList = KVStoryFeedList(false)
            var resultCount = 0
            // The batch is obtained and released by hand here, so the update must run before
            // releaseBatch.
            val all = KVDomain.obtainBatch(kvStoryFeedList)
            val initList = ArrayList<ReviewItem>(initData)
            initList.addAll(loadData)
            val reviewIdList = initList.mapNotNull { item -> item.reviewId }.distinct()

            val shuffle = reviewIdList.shuffled().toMutableList()

            val shuffleList: ArrayList<String> = ArrayList(shuffle)
            resultCount += if (prepend) {
                kvStoryFeedList.set(shuffleList)
            } else {
                // Int.MAX_VALUE fetches the whole stored list. Its web content cache is cleared,
                // and those ids are removed from the new ids so that append adds only unseen
                // reviews.
                val currList = kvStoryFeedList.getHeadReviewList(Int.MAX_VALUE) ?: mutableListOf()
                ReviewWebContentLoader.getInstance().clear(currList)
                shuffleList.removeAll(currList)
                kvStoryFeedList.append(shuffleList)
            }
            kvStoryFeedList.update(all)
            KVDomain.releaseBatch(all)
            resultCount
        }
    }

    /**
     * Reads the list's sync key. Zero means first load, and null or any other value means an
     * incremental sync, which loads more unless prepend is set. A response is stored only when it
     * has content and the sync key it read is still current afterwards. A changed or null key, or
     * an empty response, yields an empty list.
     */
    private fun syncStoryFeeds(count: Int, prepend: Boolean, isKKLike: Boolean): Observable<List<ReviewItem>> {
        val context = WRApplicationContext.sharedInstance()
        return WRKotlinService.of(ListInfoService::class.java)
                .getSynckeyNotNegative(StoryFeedList.generateListInfoId(isKKLike)).flatMap {synckey ->
                    val source = if (synckey == null || synckey != 0L) {
                        syncFeeds(synckey, !prepend, count, isKKLike)
                    } else {
                        loadFeeds(context, count, isKKLike)
                    }
                    source.map inner@ {
                        if (it != null && !it.isContentEmpty()) {
                            val infoId = StoryFeedList.generateListInfoId(isKKLike)
                            val newSynckey = WRKotlinService.of(ListInfoService::class.java).getSynckey(infoId)
                            if (synckey != null && synckey == newSynckey) {
                                // The kk-like flag is set before handleResponse so the response is
                                // stored for the right list.
                                it.isKKLike = isKKLike
                                it.handleResponse(writableDatabase)
                                it.data
                            } else {
                                mutableListOf()
                            }
                        } else mutableListOf()
                    }
                }
    }

    /**
     * The kk-like list always sends empty search state. The regular list sends its saved search id
     * and offset unless they have expired. The closeStoryFeed setting maps to 2 when set and to 1
     * otherwise, and the last flag is 1 only for the kk-like list.
     */
    private fun loadFeeds(context: Context, count: Int, isKKLike: Boolean = false): Observable<StoryFeedList> {
        val kvStoryFeedList: KVStoryFeedListDelegate = KVStoryFeedList(isKKLike)
        val sid = kvStoryFeedList.sid
        // the saved kk search state is dropped after five minutes
        val isKKExpired = System.currentTimeMillis() - kvStoryFeedList.kkSetTimestamp > 300000
        val kkSearchId = if (isKKExpired) "" else kvStoryFeedList.kkSearchId
        val kkOffset = if (isKKExpired) 0L else kvStoryFeedList.kkOffset
        return loadFeeds(count, 2, 0, sid,
                if (AccountSettingManager.getInstance().closeStoryFeed) 2 else 1,
                if (isKKLike) "" else kkSearchId,
                if (isKKLike) 0L else kkOffset,
                NetworkUtil.getNetworkType().value,
                if (isKKLike) 1 else 0,
                if (isKKLike) "" else kvStoryFeedList.kkExpand)
                .compose(TransformerShareTo("loadStoryFeeds:$isKKLike"))
    }

    /**
     * The regular list sends its saved search state on every call unless it has expired. The
     * kk-like list sends it only when loading more.
     */
    private fun syncFeeds(synckey: Long, loadMore: Boolean, count: Int, isKKLike: Boolean = false): Observable<StoryFeedList> {
        val kvStoryFeedList: KVStoryFeedListDelegate = KVStoryFeedList(isKKLike)
        val sid = kvStoryFeedList.sid
        // the saved kk search state is dropped after five minutes
        val isKKExpired = System.currentTimeMillis() - kvStoryFeedList.kkSetTimestamp > 300000
        val kkSearchId = if (isKKExpired) "" else kvStoryFeedList.kkSearchId
        val kkOffset = if (isKKExpired) 0L else kvStoryFeedList.kkOffset
        // a kk refresh starts without the saved search state
        val resetKK = isKKLike && !loadMore
        return syncFeeds(synckey, count, 2, 0, sid,
                if (loadMore) 1 else 0,
                if (AccountSettingManager.getInstance().closeStoryFeed) 2 else 1,
                if (resetKK) "" else kkSearchId,
                if (resetKK) 0L else kkOffset,
                NetworkUtil.getNetworkType().value,
                if (isKKLike) 1 else 0,
                if (resetKK) "" else kvStoryFeedList.kkExpand)
    }

    private fun queryChapterReview(bookId: String, chapterUid: Int): ChapterFakeReview? {
        return WRKotlinService.of(BookReviewListService::class.java).getChapterFakeReview(bookId, chapterUid)
    }

    /**
     * Returns the first column of the first matching row, or an empty string when nothing matches.
     */
    private fun queryChapterReviewId(bookId: String, chapterUid: Int): String {
        return readableDatabase.rawQuery(sqlQueryChapterReviewId, arrayOf(bookId, chapterUid.toString())).use {
            if (it.moveToFirst()) it.getString(0) else ""
        }
    }

    /**
     * Swaps the placeholder for the generated ids joined by commas and binds the excluded type.
     * Rows are collected into a map keyed by review id, then read back in the input order. Ids
     * with no row are dropped, and a repeated input id yields the same object twice. Related data,
     * list extras and last-play titles are filled on the final list.
     */
    private fun queryReviewListByIds(list: List<String>?): List<ReviewWithExtra> {
        if (list == null || list.isEmpty()) {
            return emptyList()
        }

        val sql = sqlQueryStoryFeedList
                .replace("#ReviewIdList",
                        k.a(",").a(list.map { Review.generateId(it) }))
        val cursor = readableDatabase.rawQuery(sql, arrayOf("26"))

        val reviewMap = cursor?.use {
            val map = HashMap<String, ReviewWithExtra>()
            if (cursor.moveToFirst()) {
                while (true) {
                    val review = ReviewWithExtra()
                    review.convertFrom(cursor)
                    val book = review.book
                    // A left-joined book with no bookId is treated as missing and set to null. The
                    // error is logged only for review types outside the listed ones.
                    if (book != null && book.bookId.isNullOrEmpty()) {
                        review.book = null
                        // these review types may have no book
                        if (review.type != 5 &&
                                review.type != 14 &&
                                review.type != 18 &&
                                review.type != 16 &&
                                review.type != 20 &&
                                review.type != 23) {
                            WRLog.log(Log.ERROR, TAG, "Book in review is null while reading db data:${review.reviewId}")
                        }
                    }
                    // The meta columns come from the same joined row. A review with no meta row
                    // still gets an empty StoryFeedMeta.
                    val meta = StoryFeedMeta()
                    meta.convertFrom(cursor)
                    review.storyFeedMeta = meta
                    map[review.reviewId] = review
                    if (!cursor.moveToNext()) {
                        break
                    }
                }
            }
            map
        } ?: HashMap()

        return list.mapNotNull {
            reviewMap[it]
        }.apply {
            val reviewListService = WRKotlinService.of(ReviewListService::class.java)
            reviewListService.fillingRelatedData(this)
            ReviewWithExtra.prepareListExtra(this)
            forEach { it.prepareLastPlayReviewTitle() }
        }
    }

    /**
     * Walks through delegate layouts recursively. The delegate's own offset is stored first, then
     * the inner view fills the content fields. Recycler views and comic readers share the same
     * keys, a web view stores only an offset, and an unmatched view leaves the info unchanged.
     */
    private fun saveTopInfo(oldTopView: Any?, bundle: Bundle, info: StoryDetailScrollInfo) {
        if (oldTopView is QMUIContinuousNestedTopDelegateLayout) {
            info.topAreaDelegateOffset =
                    bundle.getInt("@qmui_scroll_info_top_dl_offset", 0)
            val delegateView = oldTopView.delegateView
            saveTopInfo(delegateView, bundle, info)
        } else if (oldTopView is QMUIContinuousNestedTopRecyclerView) {
            info.topContentAnchorPosition =
                    bundle.getInt("@qmui_scroll_info_top_rv_pos", 0)
            info.topContentOffset =
                    bundle.getInt("@qmui_scroll_info_top_rv_offset", 0)
        } else if (oldTopView is StoryComicReaderLayout) {
            info.topContentAnchorPosition =
                    bundle.getInt("@qmui_scroll_info_top_rv_pos", 0)
            info.topContentOffset =
                    bundle.getInt("@qmui_scroll_info_top_rv_offset", 0)
        } else if (oldTopView is QMUIContinuousNestedTopWebView) {
            info.topContentOffset =
                    bundle.getInt("@qmui_scroll_info_top_webview", 0)
        } else if (oldTopView is StoryReaderLayout) {
            info.topContentAnchorPosition = bundle.getInt("wr_reader_scroll_info_pos", 0)
            info.topContentOffset = bundle.getInt("wr_reader_scroll_info_offset", 0)
        }
    }

    companion object {
        const val LOAD_TYPE_MP = 1

        const val SYNC_MP_REVIEW_LIST_MAX_COUNT = 50
        const val SYNC_REVIEW_LIST_MAX_COUNT = 10
        /**
         * The inner join drops reviews whose author row is missing, while book and meta are left
         * joins and may be absent. The #ReviewIdList placeholder is replaced by
         * queryReviewListByIds before the query runs.
         */
        private val sqlQueryStoryFeedList = "SELECT " +
                "${Review.getAllQueryFields()}, " +
                "${User.getAllQueryFields(User.QueryAlias.Author)}, " +
                "${Book.getQueryFields("id", "bookId", "author", "cover", "format", "author",
                        "title", "star", "bookStatus", "type", "payType")}, " +
                "${StoryFeedMeta.getAllQueryFields()} " +
                "FROM Review " +
                "INNER JOIN User AS Author ON Review.author = Author_id " +
                "LEFT JOIN Book ON Review.book = Book.id " +
                "LEFT JOIN StoryFeedMeta ON Review.reviewId = StoryFeedMeta.reviewId " +
                "WHERE Review.id IN (#ReviewIdList) " +
                "AND Review.type != ? " +
                "AND Review.type < 28"

        private val sqlQueryStoryFeedMeta = "SELECT ${StoryFeedMeta.getAllQueryFields()} " +
                "FROM StoryFeedMeta WHERE StoryFeedMeta.reviewId = ?"

        private val sqlQueryChapterReviewId = "SELECT ${ChapterFakeReview.getQueryFields("reviewId")} " +
                "FROM ChapterFakeReview WHERE bookId = ? " +
                "AND chapterUid = ?"

        private var sqlResetMetaOffsetInfo = "UPDATE StoryFeedMeta SET offset = 0 WHERE StoryFeedMeta.id = ?"

        // 用于记录页面，对于StoryFeed的加载
        private var nextStoryFeedLoadPage = AtomicInteger(0)

        // 记录上次读到哪个页面多少个索引里面
        private val storyFeedPageAndIndexMap: ConcurrentHashMap<Int, kotlin.Pair<Int, Int>> by lazy {
            // Kept only in memory for the life of the process and keyed by review hash.
            ConcurrentHashMap<Int, kotlin.Pair<Int, Int>>()
        }

        /**
         * Keyed by a positive BKDR hash of the review id, so two ids with equal hashes share one
         * entry and the later write wins.
         */
        fun setPageAndIndex(reviewId: String, page: Int, index: Int) {
            val reviewHash = Hashes.BKDRHashPositiveInt(reviewId)
            storyFeedPageAndIndexMap[reviewHash] = kotlin.Pair(page, index)
        }

        fun getPageAndIndex(reviewId: String): kotlin.Pair<Int, Int>? {
            val reviewHash = Hashes.BKDRHashPositiveInt(reviewId)
            return storyFeedPageAndIndexMap[reviewHash]
        }

        /**
         * Returns the value before incrementing, so the first call gives 0 and the next gives 1.
         * currentPage reports the number the next call will return.
         */
        fun nextPage(): Int {
            return nextStoryFeedLoadPage.getAndIncrement();
        }

        fun currentPage(): Int {
            return nextStoryFeedLoadPage.get()
        }
    }
}
