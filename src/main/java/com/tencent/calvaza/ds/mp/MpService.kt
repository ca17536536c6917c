/*
 * Keeps a local LevelDB copy of MP article feeds, per-book MP chapter lists, covers, review info
 * and TTS texts, and fetches pages from MpRemoteService when local data is missing or more is
 * requested. Every stored value is a JSON string written and read with
 * KotlinxSerializer.defaultJson under a typed key. A chapter list stores only review ids plus a
 * paging count, while each chapter item is stored separately under its review id and joined back
 * by loadMpInfoList. Most public methods run their body inside getResult with a tag, the method
 * name and the arguments. The three MpListType dispatchers map update to the article feed,
 * collection to list type 0 and floating to list type 1, and remote syncs for chapters, covers and
 * review info go through ReusedTaskCache instances keyed by bookId or reviewId.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.getLoginStatusScope
import com.tencent.calvaza.ds.getResult
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.BookRelatedMpChaptersContentKey
import com.tencent.calvaza.ds.kv.BookRelatedMpCoverContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.ListTypeTTSVoicesContentKey
import com.tencent.calvaza.ds.kv.MpArticlesLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.MpListLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.ReviewRelatedMpInfoContentKey
import com.tencent.calvaza.ds.kv.ReviewRelatedMpTtsContentKey
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.sync.SyncKeyException
import com.tencent.calvaza.ds.utils.PlatformUtils
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Holds no data of its own apart from the three task caches; persistent state lives in the LevelDB
 * returned by getLevelDb for the calling coroutine's context.
 */
object MpService {
    private const val TAG = "MpService"

    /**
     * Page size for every remote fetch and also the step by which LocalMpChapters.count grows, so
     * count is the offset of the next chapter page: after syncChapters count is 50, the next page
     * is requested at offset 50, and count then becomes 100.
     */
    private const val GET_CHAPTER_CNT = 50
    /**
     * Chapter syncs and cover syncs are keyed by bookId, review-info fetches by reviewId; each
     * execute call also receives the login-status scope.
     */
    private val syncMpChaptersTaskCache = ReusedTaskCache<String, Boolean>("syncMpChaptersTaskCache", 60 * 1000L,)
    private val syncMpInfoTaskCache = ReusedTaskCache<String, ReviewMpContent>("syncMpInfoTaskCache", 30 * 1000L,)
    private val syncMpCoverTaskCache = ReusedTaskCache<String, MpCover>("syncMpCoverTaskCache", 30 * 1000L,)

    /**
     * Turns a collection or floating list into the shared (hasMore, items) shape, taking
     * updateTime as the item time and thumbUrl as the picture; the first SimpleMpInfo argument is
     * always 0 here.
     */
    private fun MpList.asListResult(): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return hasMore to lists.map { MpChapterItemWithBookId(it.bookId, it.reviewId, it.updateTime, SimpleMpInfo(0, it.thumbUrl, it.title)) }
    }

    /**
     * Same shape for the update feed, but the item time comes from createTime and the picture from
     * picUrl.
     */
    private fun MpCardArticles.asListResult(): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return hasMore to articles.map { MpChapterItemWithBookId(it.bookId, it.reviewId, it.createTime, SimpleMpInfo(0, it.picUrl, it.title)) }
    }

    // Re-syncs the chapter list of the book unless it already contains the review
    private suspend fun checkListVersion(bookId: String, reviewId: String) {
        // A missing key and a stored JSON null both end up as null here and take the sync branch
        // below.
        val chapters = getLevelDb(coroutineContext).getValue(
                key = BookRelatedMpChaptersContentKey(bookId),
                snapshot = null
        )?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalMpChapters?>(string = it) }
        if (chapters == null) {
            getLogger().debug(TAG, "checkListVersion: $bookId no data just try sync")
            syncChapters(bookId)
            return
        }
        if (reviewId in chapters.data) {
            getLogger().debug(TAG, "checkListVersion: $bookId-$reviewId already contains review")
            return
        }
        getLogger().debug(TAG, "checkListVersion: $bookId-$reviewId new sync task")
        // Removes this book's entry from the chapters task cache before the sync call below, so
        // that call runs without the earlier entry for bookId.
        syncMpChaptersTaskCache.remove(bookId)
        syncChapters(bookId)
    }

    /**
     * Fetches the next chapter page after data.count, stores every new item and the merged id
     * list, and returns the new state; callers such as loadAllChapters and loadChaptersUntil feed
     * the result back in.
     */
    private suspend fun innerLoadMoreChapters(bookId: String, data: LocalMpChapters): LocalMpChapters {
        if (!data.hasMore) {
            getLogger().debug(TAG, "innerLoadMoreChapters: not has more $bookId ${data.data.size}")
            return data
        }
        // The offset is the stored count, not the number of ids held, so the two can differ when a
        // page returns fewer than GET_CHAPTER_CNT items.
        val resp = MpRemoteService.loadMoreChapters(bookId, GET_CHAPTER_CNT, data.count)
        getLogger().info(TAG, "innerLoadMoreChapters: offset=${data.count}, ${resp.data.size}")
        val ldb = getLevelDb(coroutineContext)
        val key = BookRelatedMpChaptersContentKey(bookId)
        // An empty page is the only case in which this method sets hasMore to false; ids and count
        // are kept unchanged.
        return if (resp.data.isEmpty()) {
            val newData = LocalMpChapters(
                    data = data.data,
                    count = data.count,
                    hasMore = false
            )
            ldb.put(key, KotlinxSerializer.defaultJson.encodeToString(newData))
            newData
        } else {
            // Each item is written under its review key before the id list is saved, so every new
            // id in the saved list already has an info record for loadMpInfoList to join.
            val reviewIds = resp.data.map {
                ldb.put(ReviewRelatedMpInfoContentKey(reviewId = it.reviewId), KotlinxSerializer.defaultJson.encodeToString(it))
                it.reviewId
            }
            // Merge example: stored ids [a, b] plus page [b, c] give [a, b, c], keeping the first
            // position of each id; count grows by the full page size even if fewer items came
            // back, and hasMore stays true until an empty page arrives.
            val newData = LocalMpChapters(
                    data = (data.data.asSequence() + reviewIds.asSequence()).distinct().toList(),
                    count = data.count + GET_CHAPTER_CNT,
                    hasMore = true
            )
            ldb.put(
                    key,
                    KotlinxSerializer.defaultJson.encodeToString(newData)
            )
            newData
        }
    }

    /**
     * Looks up the stored item for each id in list order; ids that have no stored info record are
     * dropped rather than failing the whole list.
     */
    private fun LocalMpChapters.loadMpInfoList(db: DataSourceLevelDB): List<MpChapterItem> = data.asSequence().map {
        db.getValue(ReviewRelatedMpInfoContentKey(reviewId = it), snapshot = null)?.let { c -> KotlinxSerializer.defaultJson.decodeFromString<MpChapterItem>(string = c) }
    }
            .filterNotNull()
            .toList()

    /**
     * Local read only; with no stored feed it returns hasMore true and an empty list.
     */
    suspend fun getArticles(): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return getResult(TAG, "getArticles") {
            val list = getLevelDb(coroutineContext).getValue(key = MpArticlesLevelDBLocalDataKey, snapshot = null)?.let { KotlinxSerializer.defaultJson.decodeFromString<MpCardArticles?>(it) }
                    ?: return@getResult true to listOf()
            list.asListResult()
        }
    }

    /**
     * Reads only the local copy and never triggers a remote sync; hasMore is reported exactly as
     * stored.
     */
    suspend fun getChapters(bookId: String): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return getResult(TAG, "getChapters", bookId) {
            val ldb = getLevelDb(coroutineContext)
            val info = ldb.getValue(
                    key = BookRelatedMpChaptersContentKey(bookId),
                    snapshot = null
            )
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalMpChapters?>(string = it) }

            if (info == null) {
                getLogger().debug(TAG, "getChapters: no local data $bookId")
                return@getResult true to listOf()
            }
            if (info.hasMore) getLogger().debug(TAG, "getChapters: has more $bookId")
            info.hasMore to info.loadMpInfoList(ldb).map { MpChapterItemWithBookId(bookId, it) }
        }
    }

    /**
     * Null when no list is stored or the stored id list is empty.
     */
    suspend fun getFirstChapterReviewId(bookId: String): String? {
        return getResult(TAG, "getFirstChapterReviewId", bookId) {
            getLevelDb(coroutineContext).getValue(
                    key = BookRelatedMpChaptersContentKey(bookId),
                    snapshot = null
            )?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalMpChapters?>(string = it) }?.data?.firstOrNull()
        }
    }

    suspend fun getList(type: Int): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return getResult(TAG, "getList", type) {
            val key = MpListLevelDBLocalDataKey(type)
            val list = getLevelDb(coroutineContext).getValue(
                    key = key,
                    snapshot = null
            )?.let { KotlinxSerializer.defaultJson.decodeFromString<MpList?>(it) }

            // Reports hasMore true with no items when nothing is stored for this list type.
            if (list == null) {
                return@getResult true to listOf()
            }

            list.asListResult()
        }
    }

    /**
     * Never returns null: a missing or null stored cover becomes a default MpCover.
     */
    suspend fun getLocalCover(bookId: String): MpCover {
        return getResult(TAG, "getLocalCover", bookId) {
            val ldb = getLevelDb(coroutineContext)
            val info = ldb.getValue(
                    key = BookRelatedMpCoverContentKey(bookId),
                    snapshot = null
            )
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<MpCover?>(string = it) }
            return@getResult info ?: MpCover()
        }
    }

    /**
     * Local only; yields null when the review is not stored, cannot be decoded, or has no mpInfo.
     */
    suspend fun getLocalMpInfo(reviewId: String): MpInfo? {
        return getResult(TAG, "getLocalMpInfo", reviewId) {
            innerGetLocalMpReview(reviewId)?.mpInfo
        }
    }

    suspend fun getLocalMpReview(reviewId: String): ReviewMpContent? {
        return getResult(TAG, "getLocalMpReview", reviewId) {
            innerGetLocalMpReview(reviewId)
        }
    }

    /**
     * Always goes to the remote fetch through the review-info task cache, ignoring any local copy.
     */
    suspend fun getMpInfo(reviewId: String): MpInfo {
        return getResult(TAG, "getMpInfo", reviewId) {
            return@getResult innerGetMpReview(reviewId).mpInfo
        }
    }

    suspend fun getMpList(mpListType: MpListType) = when (mpListType) {
        MpListType.update -> getArticles()
        MpListType.collection -> getList(type = 0)
        MpListType.floating -> getList(type = 1)
    }

    /**
     * Uses the locally stored list for the given type, so it makes no remote call.
     */
    suspend fun getMpListFirstReviewId(mpListType: MpListType): String? {
        return getResult(TAG, "getMpListFirstReviewId", mpListType) {
            getMpList(mpListType).second.firstOrNull()?.reviewId
        }
    }

    /**
     * Read side of updateMpListTTSVoices: the value is written as a list of JsonObject and decoded
     * here as a list of TTSVoice.
     */
    suspend fun getMpListTTSVoices(mpListType: MpListType): List<TTSVoice>? {
        return getResult(TAG, "getMpListTTSVoices", mpListType) {
            getLevelDb(coroutineContext).getValue(
                    key = ListTypeTTSVoicesContentKey(mpListType),
                    snapshot = null
            )?.let { KotlinxSerializer.defaultJson.decodeFromString<List<TTSVoice>?>(string = it) }
        }
    }

    suspend fun getMpPaidInfo(url: String): MpPaidInfo {
        return getResult(TAG, "getMpPaidInfo", url) {
            val resp = MpRemoteService.getPaidInfo(url, true)
            getLogger().debug(TAG, "getMpPaidInfo: $url resp $resp")
            // first() throws NoSuchElementException when the response list is empty.
            return@getResult resp.list.first()
        }
    }

    suspend fun getMpTexts(reviewId: String): MpTtsTexts? {
        return getResult(TAG, "getMpTexts", reviewId) {
            getLevelDb(coroutineContext).getValue(
                    key = ReviewRelatedMpTtsContentKey(reviewId),
                    snapshot = null
            )?.let { KotlinxSerializer.defaultJson.decodeFromString<MpTtsTexts?>(string = it) }
        }
    }

    /**
     * Falls back to the remote fetch whenever the local lookup gives null, which includes a stored
     * review whose mpInfo is null.
     */
    suspend fun getOrSyncMpInfo(reviewId: String): MpInfo = getLocalMpInfo(reviewId) ?: getMpInfo(reviewId)

    suspend fun getOrSyncMpReview(reviewId: String): ReviewMpContent? {
        return getResult(TAG, "getOrSyncMpReview", reviewId) {
            // Local first; a decode failure in the local read also leads to the remote fetch,
            // because innerGetLocalMpReview turns it into null.
            return@getResult innerGetLocalMpReview(reviewId) ?: innerGetMpReview(reviewId)
        }
    }

    suspend fun hasMpTexts(reviewId: String): Boolean {
        return getResult(TAG, "hasMpTexts", reviewId) {
            // Checks only that a value exists under the key; the stored texts are not decoded.
            getLevelDb(coroutineContext).getValue(key = ReviewRelatedMpTtsContentKey(reviewId)) != null
        }
    }

    /**
     * Fetches every remaining chapter page one remote call at a time; when no list is stored it
     * only logs a warning and syncs nothing.
     */
    suspend fun loadAllChapters(bookId: String) {
        getResult(TAG, "loadAllChapters") {
            val ldb = getLevelDb(coroutineContext)
            val info = ldb.getValue(
                    key = BookRelatedMpChaptersContentKey(bookId),
                    snapshot = null
            )
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalMpChapters?>(string = it) }
            if (info == null) {
                getLogger().warn(TAG, "loadAllChapters: no data in db $bookId, maybe wrong")
                return@getResult
            }
            var cur: LocalMpChapters = info
            // Since innerLoadMoreChapters keeps hasMore true after any non-empty page, this loop
            // ends only after an empty page or when the stored list already says there is no more.
            while (cur.hasMore) {
                cur = innerLoadMoreChapters(bookId, cur)
            }
        }
    }

    /**
     * Runs outside getResult, so errors from the sync, the reads and the page loads reach the
     * caller directly; returns null when the review is never found.
     */
    suspend fun loadChaptersUntil(bookId: String, reviewId: String): Pair<Boolean, List<MpChapterItemWithBookId>>? {
        // The sync rewrites the stored list to its first page with count reset to 50, so the
        // search always starts from the top of the list.
        syncChapters(bookId = bookId)
        val db = getLevelDb(coroutineContext)
        var info = db.getValue(
                key = BookRelatedMpChaptersContentKey(bookId),
                snapshot = null
        )
                ?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalMpChapters?>(string = it) }
                ?: throw DataSourceException(10007, "sync over but no data $bookId")

        var target: LocalMpChapters? = null
        var count = 0
        // Trace for a review on the third page: round 1 misses ids 1 to 50 and loads offset 50,
        // round 2 misses and loads offset 100, round 3 finds it and the loop exits; count serves
        // only the log line.
        do {
            getLogger().debug(TAG, "loadChaptersUntil: $bookId-$reviewId try ${count++}")
            if (reviewId in info.data) {
                target = info
            } else {
                info = innerLoadMoreChapters(bookId, info)
            }
        } while (target == null && info.hasMore)
        // 此时要么加载到了，要么达到了末尾

        return target?.let {
            // Returns the whole accumulated list up to and including the page holding the review,
            // not only that page.
            it.hasMore to it.loadMpInfoList(db).map { mp -> MpChapterItemWithBookId(bookId, mp) }
        }
    }

    suspend fun loadMoreArticles(): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return getResult(TAG, "loadMoreArticles") {
            val db = getLevelDb(coroutineContext)
            val articles = db.getValue(
                    key = MpArticlesLevelDBLocalDataKey,
                    snapshot = null
            )?.let { KotlinxSerializer.defaultJson.decodeFromString<MpCardArticles?>(it) }

            if (articles == null) {
                getLogger().debug(TAG, "loadMoreArticles: no local data, just sync")
                // With no stored feed, the first page is fetched with null offset and search id
                // and stored as is.
                val resp = MpRemoteService.getArticles(GET_CHAPTER_CNT, null, null)
                getLogger().debug(TAG, "loadMoreArticles: resp=$resp")
                db.put(
                        key = MpArticlesLevelDBLocalDataKey,
                        value = KotlinxSerializer.defaultJson.encodeToString(resp)
                )
                return@getResult resp.asListResult()
            }
            if (!articles.hasMore) {
                getLogger().debug(TAG, "loadMoreArticles: no more, just ignored")
                return@getResult articles.asListResult()
            }

            // Continues from the stored kkOffset and kkSearchId.
            val resp = MpRemoteService.getArticles(GET_CHAPTER_CNT, articles.kkOffset, articles.kkSearchId)
            getLogger().debug(TAG, "loadMoreArticles: load more off=${articles.kkOffset} sid=${articles.kkSearchId} resp=$resp")

            // Deduplication by reviewId keeps the earlier entry; the offset advances from the
            // response, while the search id of the first stored page is kept for later pages.
            val newArticles = MpCardArticles(
                    articles = (articles.articles.asSequence() + resp.articles.asSequence()).distinctBy { it.reviewId }.toList(),
                    hasMore = resp.hasMore,
                    kkOffset = resp.kkOffset,
                    kkSearchId = articles.kkSearchId,
            )
            db.put(
                    key = MpArticlesLevelDBLocalDataKey,
                    value = KotlinxSerializer.defaultJson.encodeToString(newArticles)
            )
            newArticles.asListResult()
        }
    }

    suspend fun loadMoreChapters(bookId: String): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return getResult(TAG, "loadMoreChapters", bookId) {
            val ldb = getLevelDb(coroutineContext)
            val info = ldb.getValue(
                    key = BookRelatedMpChaptersContentKey(bookId),
                    snapshot = null
            )
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalMpChapters?>(string = it) }
            if (info == null) {
                getLogger().info(TAG, "loadMoreChapters: no data in db $bookId, sync first")
                // This branch returns the fetched page without writing it to the database itself,
                // and reports hasMore as true whatever the response says.
                val resp = MpRemoteService.syncChapters(bookId, GET_CHAPTER_CNT)
                return@getResult true to resp.data.map { MpChapterItemWithBookId(bookId, it) }
            } else {
                val resp = innerLoadMoreChapters(bookId, info)
                return@getResult resp.hasMore to resp.loadMpInfoList(ldb).map { MpChapterItemWithBookId(bookId, it) }
            }
        }
    }

    suspend fun loadMoreList(type: Int): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return getResult(TAG, "loadMoreList", type) {
            val ldb = getLevelDb(coroutineContext)
            val key = MpListLevelDBLocalDataKey(type)
            val list = ldb.getValue(
                    key = key,
                    snapshot = null
            )?.let { KotlinxSerializer.defaultJson.decodeFromString<MpList?>(it) }
            if (list == null) {
                getLogger().debug(TAG, "loadMoreList: no local data $type, just sync")
                // As with chapters, the fetched first page is returned without this method storing
                // it.
                val resp = MpRemoteService.syncMpList(type, GET_CHAPTER_CNT)
                return@getResult resp.asListResult()
            }
            if (!list.hasMore) {
                getLogger().debug(TAG, "loadMoreList: not has more $type, just ignored")
                return@getResult list.asListResult()
            }
            // The next page starts after the largest idx held; maxOf throws NoSuchElementException
            // if the stored list is empty.
            val maxIdx = list.lists.maxOf { it.idx }

            val resp = MpRemoteService.loadMoreMpList(type, GET_CHAPTER_CNT, maxIdx)
            getLogger().debug(TAG, "loadMoreList: load more maxIdx=$maxIdx resp=$resp")

            // The stored synckey is carried over; only the items and hasMore come from the
            // response.
            val newList = MpList(
                    lists = (list.lists.asSequence() + resp.lists.asSequence()).distinctBy { it.reviewId }.toList(),
                    hasMore = resp.hasMore,
                    synckey = list.synckey,
            )
            ldb.put(
                    key = key,
                    value = KotlinxSerializer.defaultJson.encodeToString(newList)
            )
            return@getResult newList.asListResult()
        }
    }

    suspend fun loadMoreMpList(mpListType: MpListType) = when (mpListType) {
        MpListType.update -> loadMoreArticles()
        MpListType.collection -> loadMoreList(type = 0)
        MpListType.floating -> loadMoreList(type = 1)
    }

    suspend fun saveMpTexts(
            reviewId: String,
            info: MpInfo,
            texts: List<MpTTSText>,
    ) {
        return getResult(TAG, "saveMpTexts", reviewId, texts) {
            val ldb = getLevelDb(coroutineContext)
            val key = ReviewRelatedMpTtsContentKey(reviewId)
            // Overwrites any earlier texts for this review and stamps them with the current time
            // in seconds.
            ldb.put(
                    key = key,
                    value = KotlinxSerializer.defaultJson.encodeToString(
                            MpTtsTexts(
                                    info = info,
                                    texts = texts,
                                    updateTime = PlatformUtils.systemTimeInSecond()
                            )
                    )
            )
        }
    }

    /**
     * Fetches the first feed page and returns true only when it replaced the stored feed.
     */
    suspend fun syncArticles(): Boolean {
        return getResult(TAG, "syncArticles") {
            val resp = MpRemoteService.getArticles(GET_CHAPTER_CNT, null, null)
            getLogger().debug(TAG, "loadMoreArticles: resp=$resp")
            val ldb = getLevelDb(coroutineContext)
            val key = MpArticlesLevelDBLocalDataKey
            val articles = ldb.getValue(key, snapshot = null)
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<MpCardArticles?>(it) }
            if (articles == null) {
                ldb.put(key, KotlinxSerializer.defaultJson.encodeToString(resp))
                return@getResult true
            } else {
                // The fetched page counts as the same when every reviewId matches the stored one
                // at the same index: stored [a, b, c] with fetched [a, b] is the same, fetched [a,
                // x] or [a, b, c, d] is not.
                val isSame = if (resp.articles.size > articles.articles.size) false else run same@{
                    resp.articles.forEachIndexed { index, mpCardArticle ->
                        if (mpCardArticle.reviewId != articles.articles[index].reviewId) {
                            return@same false
                        }
                    }
                    true
                }
                getLogger().debug(TAG, "loadMoreArticles: isSame=$isSame")
                if (isSame) return@getResult false

                // Replaces the feed with the first page only, so pages merged earlier by
                // loadMoreArticles are discarded.
                ldb.put(
                        key = MpArticlesLevelDBLocalDataKey,
                        value = KotlinxSerializer.defaultJson.encodeToString(resp)
                )
                return@getResult true
            }
        }
    }

    /**
     * Replaces the stored chapter list of the book with the first remote page; the body runs
     * through the chapters task cache keyed by bookId.
     */
    suspend fun syncChapters(bookId: String): Boolean {
        return getResult(TAG, "syncChapters", bookId) {
            syncMpChaptersTaskCache.execute(bookId, getLoginStatusScope()) {
                val ldb = getLevelDb(coroutineContext)
                val listResp = MpRemoteService.syncChapters(bookId, GET_CHAPTER_CNT)
                val key = BookRelatedMpChaptersContentKey(bookId)
                // Overwrites any longer stored list and resets count to one page, so later paging
                // restarts at offset 50.
                ldb.put(
                        key, KotlinxSerializer.defaultJson.encodeToString(
                        LocalMpChapters(
                                data = listResp.data.map { it.reviewId },
                                count = GET_CHAPTER_CNT,
                                hasMore = listResp.hasMore,
                        )
                )
                )
                listResp.data.forEach {
                    ldb.put(
                            ReviewRelatedMpInfoContentKey(reviewId = it.reviewId),
                            KotlinxSerializer.defaultJson.encodeToString(it)
                    )
                }
                // Returns true once written; a failing remote call raises instead of returning
                // false.
                true
            }
        }
    }

    suspend fun syncCover(bookId: String, onChange: suspend (MpCover) -> Unit): MpCover {
        return getResult(TAG, "syncCover", bookId) {
            syncMpCoverTaskCache.execute(bookId, getLoginStatusScope()) {
                // The fresh cover goes to onChange first (which redraws the stored file), then back
                // to the caller.
                val cover = MpRemoteService.getCover(bookId)
                onChange(cover)
                cover
            }
        }
    }

    /**
     * The synced list returned by the remote call is discarded; only a SyncKeyException is turned
     * into false, and other errors pass on to getResult.
     */
    suspend fun syncList(type: Int): Boolean {
        return getResult(TAG, "syncList", type) {
            try {
                MpRemoteService.syncMpList(type, GET_CHAPTER_CNT)
                true
            } catch (e: SyncKeyException) {
                getLogger().info(TAG, "syncList: $type sync failed", e)
                false
            }
        }
    }

    suspend fun syncMpList(mpListType: MpListType) = when (mpListType) {
        MpListType.update -> syncArticles()
        MpListType.collection -> syncList(type = 0)
        MpListType.floating -> syncList(type = 1)
    }

    /**
     * Copies the TTS voices of the given book's local album into the voices entry of the list
     * type.
     */
    suspend fun updateMpListTTSVoices(mpListType: MpListType, bookId: String) {
        return getResult(TAG, "updateMpListTTSVoices", mpListType, bookId) {
            val voices = AlbumService.getLocalBookAlbumIdsWithVoice(bookId) // 如果有
            // Nothing is written when the book has no voices, so an earlier stored value for this
            // list type stays in place.
            voices?.let {
                val ldb = getLevelDb(coroutineContext)
                ldb.put(
                        key = ListTypeTTSVoicesContentKey(mpListType),
                        value = KotlinxSerializer.defaultJson.encodeToString<List<JsonObject>>(it.ttsVoices)
                )
            }
        }
    }

    /**
     * Any Throwable from the lookup or the decode is logged and becomes null, which
     * getOrSyncMpReview treats as a local miss.
     */
    private suspend fun innerGetLocalMpReview(reviewId: String): ReviewMpContent? {
        return try {
            LevelJsonType.jsonTypeReview.select(reviewId, getLevelDb(coroutineContext), false, null)
                    ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<ReviewMpContent?>(it) }
        } catch (e: Throwable) {
            getLogger().warn(TAG, "innerGetLocalMpReview: decode failed $reviewId", e)
            null
        }
    }

    /**
     * The remote merged review info, fetched through the cache keyed by reviewId; nothing here
     * writes it to the database.
     */
    private suspend fun innerGetMpReview(reviewId: String): ReviewMpContent {
        return syncMpInfoTaskCache.execute(reviewId, getLoginStatusScope()) {
            val resp = MpRemoteService.getMergedReviewInfo(reviewId = reviewId)
            resp
        }
    }
}

/**
 * Named accessors for the (hasMore, items) pairs returned by the list methods above.
 */
val Pair<Boolean, List<MpChapterItemWithBookId>>.hasMore get() = first

val Pair<Boolean, List<MpChapterItemWithBookId>>.list get() = second
