/*
 * Keeps official-account articles in a local SQLite store and refreshes them from the server,
 * exposing the results as RxJava Observables. Server responses are tagged with their list type and
 * written through handleResponse. Paged loads then query the database again, so the list callers
 * get is the stored one. Summary data for the article sections is kept as JSON in key-value
 * storage and merged with each server reply. Cover requests are shared per book, and each book's
 * review id is remembered in a bounded cache that every instance shares.
 */
package com.tencent.calvaza.officialarticleservice.model

import com.alibaba.fastjson.JSON
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.tencent.calvaza.kvDomain.generate.KVCommonStorage
import com.tencent.calvaza.kvDomain.generate.KVMPCover
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.officialarticleservice.domain.MpArticleData
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import moai.rx.TransformerShareTo
import rx.Observable
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Members of BaseOfficialArticleService that are not overridden here are forwarded to impl through
 * Kotlin class delegation.
 */
class OfficialArticleService(impl: BaseOfficialArticleService) : CalvaZaKotlinService(), BaseOfficialArticleService by impl, OfficialArticleServiceInterface {
    /**
     * Built on the inherited sqliteHelper, which the superclass constructor has already set up by
     * the time this initializer runs.
     */
    private val officialArticleSqliteHelper = OfficialArticleSqliteHelper(sqliteHelper)

    override fun delLocalOfficialArticle(reviewId: String, url: String) {
        val officialArticles = officialArticleSqliteHelper.getOfficialArticleByUrlOrReviewId(reviewId, url)
        // If neither the review id nor the url matches a row, the result is null and nothing is
        // deleted.
        officialArticles?.delete(writableDatabase)
    }

    override fun delOfficialArticle(bookId: String, reviewId: String, url: String, key: String): Observable<Boolean> {
        return collectMP(bookId, reviewId, url, "", "", "", 1)
                .doOnNext {
                    if (it.isSuccess) {
                        // The local row is removed only after the server reports success, so a
                        // failed request leaves local data unchanged.
                        deleteOfficialArticleByKey(key)
                    }
                }
                .map { return@map it.isSuccess }
    }

    override fun deleteOfficialArticleByKey(key: String) {
        officialArticleSqliteHelper.deleteOfficialArticleByKey(key)
    }

    override fun deleteOfficialArticleByType(type: Int) {
        officialArticleSqliteHelper.deleteOfficialArticleByType(type)
    }

    override val loadMpArticleData: MpArticleData?
        get() {
            val storage = KVCommonStorage(MP_ARTICLE_DATA)
            // The stored JSON string is parsed on every read; nothing is kept in memory between
            // reads.
            return JSON.parseObject(storage.stringValue, MpArticleData::class.java)
        }

    override fun getLocalOfficialArticleList(type: Int, limit: Int, count: Int): Observable<List<OfficialArticle>> {
        return Observable.fromCallable {
            return@fromCallable   officialArticleSqliteHelper.getOfficialArticles(type, limit, count)
        }
    }

    override fun getMPReviewIdByBookId(bookId: String): String {
        // A blank id returns "" without touching the cache. For any other id, a miss stores "" for
        // that id until getMpOrVideoCover puts a real review id.
        return if (bookId.isBlank()) "" else MPCoverReviewId.get(bookId) { "" }
    }

    override fun getMpOrVideoCover(bookId: String, isPenguinVideo: Boolean): Observable<MPCover?> {
        val observable = if (isPenguinVideo) {
            penguinVideoCover(bookId)
        } else {
            mpCover(bookId)
        }
        return observable
                .map {
                    officialArticleSqliteHelper.saveMPCOver(bookId, it)
                    if (it != null) {
                        it.bookId = bookId
                        MPCoverReviewId.put(bookId, it.reviewId)
                    }
                    return@map   it
                }
                .map {
        // The value emitted is read back from KVMPCover storage after saving, not taken from the
        // network object. It becomes null when the stored cover has no bookId.
        return@map   KVMPCover(bookId).mpCover
                        .takeIf { it.bookId != null }
                        ?.also {
                            MPCoverReviewId.put(bookId, it.reviewId)
                        }
                }
                .compose(TransformDelayTenShareTo(bookId))
                .onErrorReturn { null }
    }

    override fun loadMoreOfficialArticleList(type: Int, maxIdx: Int): Observable<List<OfficialArticle>> {
        // Reads up to 50 local rows, passing maxIdx as the starting index.
        return getLocalOfficialArticleList(type, maxIdx, 50)
                .flatMap {
                    if (it.size < 50 && NetworkUtil.isNetworkConnected()) {
                        val showWx = if (ServiceHolder.accountService().accountSet.mpBookGranted) 1 else 0
                        // Fetches only when the local page is short and a network is available.
                        // For example, 30 local rows whose last idx is 120 request 50 more after
                        // 120. With no local rows, maxIdx is used instead.
                        return@flatMap  loadMoreMpList(it.lastOrNull()?.idx ?: maxIdx, 50, type, showWx)
                                .map { data ->
                                    data.listType = type
                                    return@map  data.handleResponse(writableDatabase)
                                }
                                .flatMap { getLocalOfficialArticleList(type, maxIdx, 50) }
                    } else {
        return@flatMap       Observable.just(it)
                    }
                }
    }

    override fun loadOfficialArticleList(type: Int): Observable<Boolean> {
        return syncOfficialArticleList(type)
                .map {
                    // listType must be set before handleResponse writes, so the rows are stored
                    // under the requested list.
                    it.listType = type
                    it.handleResponse(writableDatabase)
                }
    }

    override fun readMPBook(mpType: Int) {
        // Other mpType values do nothing. The sync runs fire-and-forget on a background scheduler,
        // and errors end the stream quietly.
        if (mpType == 0 || mpType == 1) {
            syncLoadMpArticleData(mpType)
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext(ReadMPBookErrorHandler<MpArticleData?>(null))

                    .subscribe()
        }
    }

    override fun saveMpArticle(bookId: String, reviewId: String, mpInfo: MPInfo) {
        val officialArticle = OfficialArticle()
        // The key is the url, so deleteOfficialArticleByKey with the same url removes this row.
        officialArticle.key = mpInfo.url
        officialArticle.bookId = bookId
        officialArticle.account = mpInfo.mpName
        officialArticle.title = mpInfo.title
        officialArticle.thumbUrl = mpInfo.cover
        officialArticle.url = mpInfo.url
        officialArticle.reviewId = reviewId
        officialArticle.updateTime = Date()
        officialArticle.offline = 1
        officialArticle.updateOrReplaceAll(writableDatabase)
    }

    override fun syncLoadMpArticleData(clearMpType: Int?): Observable<MpArticleData?> {
        val mpArticleData = loadMpArticleData ?: MpArticleData()
        // A section missing locally sends synckey 0.
        val todayNewSynckey = mpArticleData.todayNew?.synckey ?: 0L
        val favouriteSynckey = mpArticleData.favourite?.synckey ?: 0L
        val floatingSynckey = mpArticleData.floating?.synckey ?: 0L

        return mpArticleData(todayNewSynckey, favouriteSynckey, floatingSynckey)
                .map {
                    if (it != null) {
                        it.todayNew?.also { newData ->
                            if (mpArticleData.todayNew == null || mpArticleData.todayNew!!.synckey != newData.synckey) {
                                mpArticleData.todayNew = newData
                            }
                        }
                        // favourite and floating are replaced whenever the reply contains them.
                        it.favourite?.also { mpArticleData.favourite = it }
                        it.floating?.also { mpArticleData.floating = it }

                        KVCommonStorage(MP_ARTICLE_DATA).also {
                            it.stringValue = JSON.toJSONString(mpArticleData)
                        }.update()
                    }
                    // The merged local object is emitted even when the reply is null; in that case
                    // nothing is persisted.
                    return@map  mpArticleData
                }
    }

    override fun updateReadTime(bookId: String) {
        updateRecordReadTime(bookId)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(UpdateReadTimeErrorHandler<BooleanResult>(null))
                .subscribe()
    }

    private fun syncOfficialArticleList(listType: Int): Observable<OfficialArticleDataList> {
        val showWx = if (ServiceHolder.accountService().accountSet.mpBookGranted) 1 else 0
        val listInfoId = OfficialArticleDataList.generateListInfoId(listType)
        // The stored synckey for this list type is sent with a page size of 50.
        return syncMpList(WRKotlinService.of(ListInfoService::class.java).getSynckey(listInfoId), 50, listType, showWx)
    }

    // Shares the cover request per book id; a key is only invalidated after a delay, or at once on error
    private class TransformDelayTenShareTo constructor(private val key: String) : TransformerShareTo<MPCover?>("cached_mpCoverData", key) {

        override fun invalidateKey(key: Any) {
            Observable.fromCallable { super.invalidateKey(key) }
                    .delaySubscription(MAX_INVALIDATE_INTERVAL, TimeUnit.MINUTES)
                    .subscribe()
        }

        override fun call(source: Observable<MPCover?>?): Observable<MPCover?> {
            return super.call(source).doOnError {
                // Calls the base method directly to skip the delayed override.
                super.invalidateKey(key)
            }
        }

        companion object {
            /**
             * Measured in minutes by invalidateKey.
             */
            private val MAX_INVALIDATE_INTERVAL = 10L
        }
    }

    companion object {
        const val MP_ARTICLE_DATA = "MpArticleData"
        private val titlePattern = Pattern.compile("msg_title = \"(.*?)\"")
        private val accountPattern = Pattern.compile("nickname = \"(.*?)\"")
        private val thumbUrlPattern = Pattern.compile("msg_cdn_url = \"(.*?)\"")
        /**
         * Shared by all instances. Guava evicts entries once more than 5000 book ids are held.
         */
        private val MPCoverReviewId: Cache<String, String> = CacheBuilder.newBuilder()
                .maximumSize(5000)
                .build<String, String>()
    }
}

fun officialArticleService(): OfficialArticleService = WRKotlinService.of(OfficialArticleService::class.java)
