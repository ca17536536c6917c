/*
 * Syncs and caches story-feed data. Recent books and the subscribed-MP card list are fetched as
 * Observables and written to KV domain stores, which local getters then read back. Per-review feed
 * metadata lives in a SQL table, and writes to it run fire-and-forget on the background scheduler.
 * The report methods return at once when offline; otherwise they send events in the background and
 * log failures instead of passing them on. Detail-page scroll positions are taken from a
 * saved-state Bundle and stored per review id, and loadMoreSubscribedMP continues from the paging
 * state that syncSubscribedMP stores.
 */
package com.tencent.calvaza.store.feed.model

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.github.hf.leveldb.exception.LevelDBClosedException
import com.github.hf.leveldb.exception.LevelDBCorruptionException
import com.github.hf.leveldb.exception.LevelDBException
import com.github.hf.leveldb.exception.LevelDBIOException
import com.github.hf.leveldb.exception.LevelDBIteratorNotValidException
import com.github.hf.leveldb.exception.LevelDBNotFoundException
import com.github.hf.leveldb.exception.LevelDBSnapshotOwnershipException
import com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedTopView
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopDelegateLayout
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopRecyclerView
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedTopWebView
import com.tencent.calvaza.home.storyFeed.domain.ReportType
import com.tencent.calvaza.home.storyFeed.domain.StoryDocReportInfo
import com.tencent.calvaza.home.storyFeed.domain.StoryRecentBook
import com.tencent.calvaza.home.storyFeed.domain.StoryStatusReportMeta
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.kvDomain.customize.SubscribedMP
import com.tencent.calvaza.kvDomain.generate.KVStoryDetailScroll
import com.tencent.calvaza.kvDomain.generate.KVStoryRecentBookList
import com.tencent.calvaza.kvDomain.generate.KVSubscribedMP
import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.scheme.WRScheme
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.store.feed.domain.StoryReportMeta
import com.tencent.calvaza.store.feed.domain.StoryStatusReportType
import com.tencent.calvaza.storyfeedservice.model.StoryFeedServiceInterface
import com.tencent.calvaza.util.ListUtils
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WebViewUrlParamsParser

import rx.Observable

/**
 * Uses Kotlin delegation to the given BaseStoryFeedService, so each BaseStoryFeedService member
 * not overridden here is forwarded to imp.
 */
class StoryFeedService(
        imp: BaseStoryFeedService
): BaseStoryFeedService by imp, CalvaZaKotlinService(), StoryFeedServiceInterface {

    /**
     * Emits true only when the response carries a non-empty list, and only then is the cache
     * replaced; a null or empty list keeps the previous cache and emits false.
     */
    override fun syncRecentBooks(): Observable<Boolean> {
        return getRecentBooks().map {
            // handleResponse runs with the writable database before the emptiness check, so it
            // runs even when the result is false.
            it.handleResponse(writableDatabase)
            val data = it.data
            if (data != null && data.isNotEmpty()) {
                // The whole bookInfoList is replaced rather than merged. A missing book or bookId
                // is stored as an empty id, and a null reason as empty text.
                KVDomain.use(KVStoryRecentBookList()) { domain, _ ->
                    domain.bookInfoList = 
                            data.map { item ->
                                KVStoryRecentBookList.RecentBookInfo().also { info ->
                                    info.bookId = item.book?.bookId ?: ""
                                    info.reason = item.reason ?: ""
                                    info.isRecommend = item.isRecommend
                                    info.hints = item.hints
                                    info.isTTS = item.isTTS
                                }
                            }.toMutableList()
                    
                    domain.update()
                }
                true
            } else {
                false
            }
        }
    }

    /**
     * Rebuilds StoryRecentBook objects from the cached list on every access, resolving each stored
     * bookId through the book service. An empty cache gives an empty list.
     */
    override val localRecentBooks: List<StoryRecentBook>
        get() {
        KVStoryRecentBookList().apply {
            return bookInfoList.map {
                StoryRecentBook().also { story ->
                    story.book = ServiceHolder.bookService().getBook(it.bookId)
                    story.reason = it.reason
                    story.isRecommend = it.isRecommend
                    story.hints = it.hints
                    story.isTTS = it.isTTS
                }
            }
        }
    }

    /**
     * Upserts the review's feed metadata on the background scheduler. Any error is swallowed by
     * resuming with an empty Observable, so callers get no signal of failure.
     */
    override fun updateStoryFeedMeta(reviewId: String, hints: String, offset: Int) {
        Observable.fromCallable {
            StoryFeedMeta().also {
                it.reviewId = reviewId
                it.hints = hints
                it.offset = offset
                it.updateOrReplace(writableDatabase)
            }
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    /**
     * Returns null only for a blank id. Otherwise it always returns a StoryFeedMeta, which stays
     * unfilled when no row matches, so a missing row cannot be detected by a null check.
     */
    override fun loadStoryFeedMetaByReviewId(reviewId: String): StoryFeedMeta? {
        if (reviewId.isBlank()) return null
        val storyFeedMeta = StoryFeedMeta()
        // use closes the cursor even if convertFrom throws, and only the first matching row is
        // read.
        readableDatabase.rawQuery(sqlQueryStoryFeedMeta, arrayOf(reviewId)).use { cursor ->
            if (cursor.moveToFirst()) {
                storyFeedMeta.convertFrom(cursor)
            }
        }
        return storyFeedMeta
    }

    /**
     * The cached list is read when the Observable is subscribed, not when the property is
     * accessed.
     */
    override val localSubscribedMP: Observable<List<SubscribedMP>>
        get() {
        return Observable.fromCallable {
            KVSubscribedMP().mpList
        }
    }

    /**
     * Finds the subscribed-MP tag among the feed tags and reads the card's id, type and channel
     * from its scheme. It stores them with the first page of articles and emits true. When there
     * is no such tag it emits false and changes nothing.
     */
    override fun syncSubscribedMP(reviewId: String?): Observable<Boolean> {
        return getFeedTags()
                .map { tagList ->
                    // 103 is the tag of the subscribed MP card
                    tagList.items.firstOrNull { tagItem ->
                        tagItem.id == 103
                    }
                }.flatMap { tagItem ->
                    if (tagItem != null) {
                        // The scheme carries an inner url whose own query parameters hold the card
                        // id, type and channel. A missing url parameter gives an empty string.
                        val url = WRScheme.parse(tagItem.schema).getQueryParameter("url", "")
                        // Parameters missing from the inner url fall back to id "0", type 0 and
                        // the channel named below. A type or channel that is present but not
                        // numeric makes toInt throw, which fails the returned Observable.
                        val parser = WebViewUrlParamsParser().also {
                            it.parse(url)
                        }
                        // 901301 is the fallback channel when the url has none
                        val (id, type, channel) = parser.urlQueryParams.let { params ->
                            Triple(
                                    params["id"] as String? ?: "0",
                                    (params["type"] as String?)?.toInt() ?: 0,
                                    (params["channel"] as String?)?.toInt() ?: 901301
                            )
                        }

                        // The card identity is saved before the article request, so it stays
                        // stored even if syncCardArticles fails.
                        val kvSubscribedMP = KVSubscribedMP().apply {
                            this.id = id
                            this.type = type
                            this.channel = channel
                            this.update()
                        }
                        // Requests a first page of 20 articles for this card.
                        syncCardArticles(id, type, channel, 20)
                                .map {
                                    kvSubscribedMP.hasMore = it.hasMore
                                    kvSubscribedMP.kkOffset = it.kkOffset
                                    kvSubscribedMP.kkSearchId = it.kkSearchId
                                    // Combines the cached list with the freshly fetched articles,
                                    // keyed by reviewId, and copies the result into a mutable list
                                    // so the next step can reorder it.
                                    val mpList = ListUtils.sortListWith(kvSubscribedMP.mpList, it.articles) {
                                                article ->
                                        article.reviewId
                                    }.toMutableList()
                                    // A given reviewId found after the head moves to index 0. For
                                    // example, ids [a, b, c] with reviewId c become [c, a, b].
                                    // Index 0 needs no move, and -1 (not found) leaves the order
                                    // unchanged.
                                    if (!reviewId.isNullOrEmpty()) {
                                        val index = mpList.indexOfFirst {
                                            it.reviewId == reviewId
                                        }
                                        if (index > 0) {
                                            val firstItem = mpList.removeAt(index)
                                            mpList.add(0, firstItem)
                                        }
                                    }
                                    // The paging fields and the merged list are saved together, so
                                    // loadMoreSubscribedMP resumes from this kkOffset and
                                    // kkSearchId.
                                    kvSubscribedMP.mpList = mpList
                                    kvSubscribedMP.update()
                                    true
                                }
                    } else {
                        Observable.just(false)
                    }
                }
    }

    /**
     * Loads the stored card state. Only when more pages exist and the network is connected does it
     * fetch the next 20 articles with the saved search id and offset; otherwise it emits the
     * cached list unchanged.
     */
    override fun loadMoreSubscribedMP(): Observable<List<SubscribedMP>> {
        return Observable.fromCallable {
            KVSubscribedMP()
        }.flatMap {
            if (it.hasMore && NetworkUtil.isNetworkConnected()) {
                loadCardArticles(
                        it.id,
                        it.type,
                        it.channel,
                        20,
                        it.kkSearchId,
                        it.kkOffset
                ).map { articles ->
                    it.hasMore = articles.hasMore
                    it.kkOffset = articles.kkOffset
                    it.kkSearchId = articles.kkSearchId
                    // New articles are appended after the cached ones without any duplicate
                    // filtering. The list is then reassigned through the property as a new copy
                    // before update() saves it.
                    it.mpList.addAll(articles.articles)
                    it.mpList = it.mpList.toMutableList()
                    it.update()
                    // Emits the whole accumulated list, not just the newly loaded page.
                    it.mpList
                }
            } else Observable.just(it.mpList)
        }
    }

    /**
     * Sends a single report covering every given review. reviewIds and metas are built from the
     * same array in the same order, so they stay index-aligned; each meta carries the review's
     * hints and the related id.
     */
    override fun reportRelated(
            context: Context,
            type: ReportType,
            relatedReviewId: String,
            reviewList: Array<ReviewWithExtra>
    ) {
        if (!NetworkUtil.isNetworkConnected()) return
        report(
                type = type.type,
                reviewIds = reviewList.map { it.reviewId },
                metas = reviewList.map {
                    StoryReportMeta().also { meta ->
                        meta.hints = it.storyFeedMeta?.hints ?: ""
                        meta.relatedId = relatedReviewId
                    }
                }
        ).subscribeOn(WRSchedulers.background()).onErrorReturn {
            // The error is logged and replaced by a null item, so subscribe() without an error
            // handler never receives onError.
            WRLog.log(Log.ERROR, TAG, "report(type = ${type.type}):", it)
            null
        }.subscribe()
    }

    /**
     * Reports one review's reading time and progress, and whether its video is a mini video (false
     * when there is no video info).
     */
    override fun reportReadingTime(
            context: Context,
            reviewWithExtra: ReviewWithExtra,
            time: Int,
            progressArg: Float
    ) {
        if (!NetworkUtil.isNetworkConnected()) return
        report(
                type = ReportType.READING_TIME.type,
                reviewIds = listOf(reviewWithExtra.reviewId),
                metas = listOf(StoryReportMeta().also {
                    it.hints = reviewWithExtra.storyFeedMeta?.hints ?: ""
                    it.readingTime = time
                    it.progress = progressArg
                    it.miniVideo = reviewWithExtra.videoInfo?.isMiniVideo ?: false
                })
        ).subscribeOn(WRSchedulers.background())
                .onErrorReturn {
                    WRLog.log(Log.ERROR, TAG, "reportReadingTime error:", it)
                    null
                }.subscribe()
    }

    /**
     * Works like reportRelated, except each meta carries only hints and no related id.
     */
    override fun doReport(
            context: Context,
            type: ReportType,
            reviewList: Array<ReviewWithExtra>
    ) {
        if (!NetworkUtil.isNetworkConnected()) return
        report(
                type = type.type,
                reviewIds = reviewList.map { it.reviewId },
                metas = reviewList.map {
                    StoryReportMeta().also { meta ->
                        meta.hints = it.storyFeedMeta?.hints ?: ""
                    }
                }
        ).subscribeOn(WRSchedulers.background()).onErrorReturn {
            WRLog.log(Log.ERROR, TAG, "report(type = ${type.type}):", it)
            null
        }.subscribe()
    }

    /**
     * Does nothing when offline.
     */
    override fun reportDocStatus(
            context: Context,
            reviewId: String,
            meta: StoryStatusReportMeta,
            doc: StoryDocReportInfo
    ) {
        if (!NetworkUtil.isNetworkConnected()) return
        // Divides doc.duration by 1000 in place, which changes the caller's object, so calling
        // twice with the same doc divides twice. The report is skipped unless the result is
        // positive.
        doc.duration /= 1000
        if (doc.duration > 0) {
            // ReportDocStatusSubscriber logs failures and ends the stream empty instead of with an
            // error.
            APIReportDOCStatus(StoryStatusReportType.DOC.type,
                    NetworkUtil.getNetworkType().value,
                    reviewId,
                    meta,
                    doc
            ).subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(ReportDocStatusSubscriber<BooleanResult, Any> { error ->
                        WRLog.log(Log.ERROR, "storyfeed-reportstatus", "reportDocStatus failed", error)
                    }).subscribe()
        }
    }

    /**
     * The stored scroll info for this review is read only when the Observable is subscribed.
     */
    override fun getDetailScrollInfo(reviewId: String): Observable<StoryDetailScrollInfo> {
        return Observable.fromCallable {
            KVStoryDetailScroll(reviewId).scrollInfo
        }
    }

    /**
     * Collects the outer offset, the bottom pager index and details of the top view from the
     * saved-state Bundle, then stores them under the review's KV key on the background scheduler.
     */
    override fun saveDetailScrollInfo(
            coordinatorLayout: QMUIContinuousNestedScrollLayout,
            reviewId: String,
            bundle: Bundle
    ) {
        Observable.fromCallable {
            StoryDetailScrollInfo().also {
                it.outerOffset = bundle.getInt(
                        "@qmui_nested_scroll_layout_offset",
                            0)
                // -1 marks that no pager index was saved in the Bundle.
                it.operatePagerIndex = bundle.getInt(KEY_SCROLL_INFO_CURRENT_POS, -1)
                saveTopInfo(coordinatorLayout.topView, bundle, it)
                KVDomain.use(KVStoryDetailScroll(reviewId)) {domain, _ ->
                    domain.scrollInfo = it
                    domain.update()
                }
            }
        }.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(SaveDetailScrollInfoSubscriber<StoryDetailScrollInfo, Any> { error ->
                    if (
                            error is LevelDBClosedException ||
                            error is LevelDBCorruptionException ||
                            error is LevelDBException ||
                            error is LevelDBIOException ||
                            error is LevelDBIteratorNotValidException ||
                            error is LevelDBSnapshotOwnershipException ||
                            error is LevelDBNotFoundException
                    ) {
                        // Only the listed LevelDB exceptions are logged and reported through
                        // KVLog.LevelDB.Error; any other error is ended silently by the empty
                        // resume.
                        WRLog.errorlog(
                                "KVStoryDetailScroll",
                                "save detail scroll info failed",
                                error
                        )
                        KVLog.LevelDB.Error.report()
                    }
                }).subscribe()
    }

    /**
     * A delegate layout records its own offset and then recurses into its delegate view, so nested
     * delegates are all handled. A recycler view records its anchor position and offset, and a web
     * view only an offset. Any other type, including null, leaves scrollInfo unchanged.
     */
    private fun saveTopInfo(
            top: Any?,
            bundle: Bundle,
            scrollInfo: StoryDetailScrollInfo
    ) {
        when (top) {
            is QMUIContinuousNestedTopDelegateLayout -> {
                scrollInfo.topAreaDelegateOffset = bundle.getInt(
                        "@qmui_scroll_info_top_dl_offset",
                        0)
                saveTopInfo(top.getDelegateView(), bundle, scrollInfo)
            }
            is QMUIContinuousNestedTopRecyclerView -> {
                scrollInfo.topContentAnchorPosition = bundle.getInt(
                        "@qmui_scroll_info_top_rv_pos",
                        0)
                scrollInfo.topContentOffset = bundle.getInt(
                        "@qmui_scroll_info_top_rv_offset",
                        0)
            }
            is QMUIContinuousNestedTopWebView -> {
                scrollInfo.topContentOffset = bundle.getInt(
                        "@qmui_scroll_info_top_webview",
                        0)
            }
        }
    }

    companion object {
        /**
         * Selects every StoryFeedMeta column for one reviewId, which loadStoryFeedMetaByReviewId
         * binds as the single ? argument.
         */
        private val sqlQueryStoryFeedMeta =
                "SELECT ${StoryFeedMeta.getAllQueryFields()}" +
                        " FROM StoryFeedMeta" +
                        " WHERE StoryFeedMeta.reviewId = ?"
        /**
         * Bundle key under which saveDetailScrollInfo reads the bottom pager index.
         */
        const val KEY_SCROLL_INFO_CURRENT_POS = "wr_scroll_info_bottom_panel_cur_pos"
    }
}
