/*
 * Supplies TTS playback items for a book's or a list's chapters, drawn from MpService, and drives
 * one shared TTSMpPlayer through them. Instances are cached per book id through weak references,
 * and each keeps the chapter list in a state flow whose pair holds a has-more flag and the
 * chapters. prepare must succeed before loadMore and syncList do their own work; until then both
 * just call prepare. next and previous turn a neighbouring chapter into an AudioItem that resumes
 * at its saved position, while onPlayStateChange reports progress, saves records, pages in more
 * chapters and preloads the following chapter's text.
 */
package com.tencent.calvaza.ds.player

import android.os.SystemClock

import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData
import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.audio.LocalLastListenRecord
import com.tencent.calvaza.ds.audio.MpListTTSLastListenRecord
import com.tencent.calvaza.ds.audio.MpTTSLastListenRecord
import com.tencent.calvaza.ds.coroutine.SingleJobRef
import com.tencent.calvaza.ds.mp.MpChapterItemWithBookId
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.MpTTSProgressReportNotify
import com.tencent.calvaza.ds.mp.MpTtsTexts
import com.tencent.calvaza.ds.mp.getList
import com.tencent.calvaza.ds.mp.getParamBookId
import com.tencent.calvaza.ds.mp.getTextLength
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.tts.MpContentLoader
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.mp.model.TTSMpPlayer
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The constructor is private, so instances come only from the companion's getIterator overloads,
 * which register each new one in ITERATOR_MAP.
 */
class MpTtsIterator private constructor(
    val bookId: String,
    val mpListType: MpListType?
) : AudioIterable() {
    companion object{
        private const val TAG: String = "MpTtsIterator"
        /**
         * Source of the per-instance id, which is used only in log lines to tell instances apart.
         */
        private val ID_REF = AtomicInteger(0)
        /**
         * Entries hold weak references, so a cached iterator can be collected once nothing else
         * references it, and a later lookup then creates a fresh one.
         */
        private val ITERATOR_MAP = HashMap<String, WeakReference<MpTtsIterator>>()
        /**
         * Thirty minutes in milliseconds: how long loadMore stays refused after a denied load-more
         * request.
         */
        private val LOAD_MORE_RETRY_MIN_PERIOD = TimeUnit.MINUTES.toMillis(30)

        /**
         * Reuses any live iterator cached for this book id, even one built with a list type;
         * otherwise it creates one with a null mpListType.
         */
        fun getIterator(bookId: String): MpTtsIterator {
            getIteratorNullable(bookId)?.let {
                logger.debug(TAG, "getIterator: ${bookId} reuse")
                return it
            }
            logger.debug(TAG, "getIterator: ${bookId} create")
            return MpTtsIterator(bookId, null).also {
                ITERATOR_MAP[bookId] = WeakReference(it)
            }
        }

        fun getIteratorNullable(bookId: String) = ITERATOR_MAP[bookId]?.get()

        /**
         * The cache key is getParamBookId(mpListType), so this overload and getIterator(bookId)
         * share entries and either may return an instance created by the other.
         */
        fun getIterator(mpListType: MpListType): MpTtsIterator {
            val bookId = getParamBookId(mpListType)
            getIteratorNullable(bookId)?.let {
                logger.debug(TAG, "getIterator: $mpListType reuse")
                return it
            }
            logger.debug(TAG, "getIterator: $mpListType create")
            return MpTtsIterator(bookId, mpListType).also {
                ITERATOR_MAP[bookId] = WeakReference(it)
            }
        }
    }
    private val id: Int = ID_REF.incrementAndGet()
    /**
     * first is the has-more flag and second the chapter list; it starts as true with no chapters,
     * so hasMore reads true before prepare has run.
     */
    val innerMpChaptersFLow = MutableStateFlow<Pair<Boolean, List<MpChapterItemWithBookId>>>(true to emptyList())
    private val preparingJobRef = SingleJobRef()
    private val loadingJobRef = SingleJobRef()
    /**
     * Chapters keyed by reviewId that stay available to createAudioItem(reviewId) even when the
     * fetched list no longer contains them.
     */
    val initMpChapters = HashMap<String, MpChapterItemWithBookId>()
    /**
     * One player per iterator; createPlayer hands out this same instance for every item.
     */
    private val player = TTSMpPlayer(mpListType)

    val mpChapterFlow: StateFlow<Pair<Boolean, List<MpChapterItemWithBookId>>>
        get() = innerMpChaptersFLow

    /**
     * Set only after prepare's sync and fetch succeed, so a failed prepare is retried by the next
     * prepare, loadMore or syncList call.
     */
    @Volatile
    private var isPrepared = false
    /**
     * Updated by createAudioItem to the chapter most recently turned into an AudioItem, and read
     * by syncList.
     */
    @Volatile
    var curReviewId: String? = null
        private set
    /**
     * Play order, filled in asynchronously by init. It reads 0 until then, and nextIndex and
     * prevIndex treat 0 like any value other than 1 or 2.
     */
    @Volatile
    var order = 0
    init {
        logger.debug(TAG, "init: $id $bookId $mpListType")
        loginStatusScope.launch {
            order = AlbumService.getAlbumPlayOrder(bookId)
        }
    }

    /**
     * Always an empty string, so the global button data built below carries an empty scheme.
     */
    override fun getGlobalScheme(audioItem: AudioItem): String {
        return ""
    }

    /**
     * Linear scan over the current chapters; it returns null when the reviewId is not in the list.
     */
    private fun findIndex(reviewId: String): Int? {
        return mpChapters
            .withIndex().find { it.value.reviewId == reviewId }
            ?.index
    }

    /**
     * A list type selects the list source; without one, the book's chapters are used.
     */
    private suspend fun getChapters(): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return mpListType?.let { MpService.getMpList(it) } ?: MpService.getChapters(bookId)
    }

    private val hasMore: Boolean
        get() = innerMpChaptersFLow.value.first

    private val mpChapters: List<MpChapterItemWithBookId>
        get() = innerMpChaptersFLow.value.second

    /**
     * Returns the character position at which to resume a chapter.
     */
    private suspend fun getRecordChapterPos(item: MpChapterItemWithBookId): Int {
        return try {
            // No history (null) starts from 0 as well.
            val res = ReactNativePlayerService.getMpListenHistory(item.bookId, item.reviewId, mpListType) ?: return 0
            // Resumes only if the saved progress is at most 85 and order is not 2. For example,
            // progress 40 with order 0 resumes at the saved chapterPos, while progress 90, or any
            // progress with order 2, starts at 0.
            if (res.progress <= 85 && order != 2) res.chapterPos else 0
        } catch (e: Throwable) {
            logger.warn(TAG, "getRecordChapterPos: failed", e)
            0
        }
    }

    /**
     * Returns null when the reviewId is missing or is already the last chapter. With 3 chapters,
     * index 1 gives 2 and index 2 gives null.
     */
    private fun innerNextIndex(reviewId: String): Int? {
        return when {
            findIndex(reviewId) == null -> null
            findIndex(reviewId)!! < mpChapters.size - 1 -> findIndex(reviewId)!! + 1
            else -> null
        }
    }

    /**
     * Mirror of innerNextIndex, returning null for a missing reviewId or for the first chapter.
     */
    private fun innerPrevIndex(reviewId: String): Int? {
        return when {
            findIndex(reviewId) == null -> null
            findIndex(reviewId)!! > 0 -> findIndex(reviewId)!! - 1
            else -> null
        }
    }

    private suspend fun loadMoreChapters(): Pair<Boolean, List<MpChapterItemWithBookId>> {
        return mpListType?.let { MpService.loadMoreMpList(it) } ?: MpService.loadMoreChapters(bookId)
    }

    /**
     * Order 1 walks the list backwards, order 2 returns the same index so the chapter repeats, and
     * any other value moves forward.
     */
    private fun nextIndex(reviewId: String, order: Int): Int? {
        return when(order) {
            1 -> innerPrevIndex(reviewId)
            2 -> findIndex(reviewId)
            else -> innerNextIndex(reviewId)
        }
    }

    /**
     * Starts fetching the next chapter's TTS text once the current item is close to its end.
     */
    private fun preloadMpContentIfNeed(item: AudioItem) {
        // A contentLength of 0 means createAudioItem found no cached text, so there is no basis
        // for estimating the remaining time.
        if (item.contentLength < 1) return
        val fromReviewId = item.reviewId ?: return
        val toIndex = nextIndex(fromReviewId, order) ?: return
        val speed = TTSSetting.getInstance().speedComp.curSpeed
        // Remaining characters. For example, contentLength 10000 with chapterPosInChar 9000 leaves
        // 1000, which worldToTime converts using the current speed.
        val leftWorldLength = item.contentLength - item.chapterPosInChar
        val playTimeLength = worldToTime(leftWorldLength, speed, false)
        val toReserved = 5 * 60 * 1000
        val fromReserved = 5 * 1000
        // Preloads only when the estimate lies within 5000..300000 inclusive. A result of 120000
        // preloads, while 3000 or 400000 returns early.
        val needPreload = playTimeLength in fromReserved..toReserved
        if (!needPreload) return
        val toChapter = mpChapters[toIndex]
        val key = MpTTSAudioKey(toChapter.bookId, toChapter.reviewId)
        // Skips a chapter whose loader was already started, since this runs on every state-8
        // callback.
        if (preloadMpLoader?.key == key) return
        val loader = MpContentLoader(key)
        logger.debug(TAG, "preloadMpContentIfNeed: $id $bookId-$mpListType $playTimeLength start ${key.logStr()}")
        // The load runs in the background, and preloadMpLoader is set right away, before it
        // finishes.
        loginStatusScope.launch {
            try {
                // two attempts: a failed first one is only logged
                for (attempt in 1 until 2) {
                    try {
                        loader.loadTtsContent()
                        return@launch
                    } catch (e: Throwable) {
                        logger.warn("Basic", "retry: failed in time ${attempt - 1}", e)
                    }
                }
                // This call is outside the inner try, so its failure reaches the outer catch and
                // is only logged.
                loader.loadTtsContent()
            } catch (e: Throwable) {
                logger.warn(TAG, "preloadMpContentIfNeed: failed $bookId-$mpListType", e)
            }
        }
        preloadMpLoader = loader
    }

    @Volatile
    private var preloadMpLoader: MpContentLoader? = null

    /**
     * Mirror of nextIndex: order 1 steps forward, order 2 repeats the same index, and any other
     * value steps back.
     */
    private fun prevIndex(reviewId: String, order: Int): Int? {
        return when(order) {
            1 -> innerNextIndex(reviewId)
            2 -> findIndex(reviewId)
            else -> innerPrevIndex(reviewId)
        }
    }

    /**
     * Every write to the chapter flow passes through here on the main dispatcher.
     */
    private suspend fun refreshChapters(pair: Pair<Boolean, List<MpChapterItemWithBookId>>) {
        withContext(dispatcher.main) {
            innerMpChaptersFLow.value = pair
        }
    }

    /**
     * Persists the elapsed time of an item on the io dispatcher, without blocking the state
     * callback.
     */
    private fun savePlayRecord(item: AudioItem, elapsed: Int) {
        val fromBookId = item.bookId ?: return
        val fromReviewId = item.reviewId ?: return
        // Items without a book id or review id, or with an empty one, are not saved.
        if (fromBookId.isEmpty() || fromReviewId.isEmpty()) return
        loginStatusScope.launch(dispatcher.io) {
            MpTtsAudioKeyExpand.saveRecord(fromBookId, fromReviewId, elapsed, item)
        }
    }

    /**
     * Returns whether the sync reported a change; syncList re-reads the list only when it did.
     */
    private suspend fun syncChapters(): Boolean {
        return mpListType?.let { MpService.syncMpList(it) } ?: MpService.syncChapters(bookId)
    }

    /**
     * Falls back to initMpChapters, so items registered by setChapterItem stay playable after the
     * fetched list stops containing them.
     */
    suspend fun createAudioItem(reviewId: String): AudioItem? {
        val chapterItem = mpChapters.find { it.reviewId == reviewId } ?: initMpChapters[reviewId] ?: return null
        return createAudioItem(chapterItem)
    }

    /**
     * Rebinds the shared player to the new item and attaches a listener that forwards state
     * changes into onPlayStateChange with that item.
     */
    override fun createPlayer(
        item: AudioItem,
        oldUi: AudioPlayUi?,
        oldPlayer: AudioPlayer?
    ): AudioPlayer {
        player.setCurrentAudioItem(item)
        player.addStateListener(TAG, object: PlayStateListener{
            override fun stateChanged(playerState: Int, `object`: Any?) {
                onPlayStateChange(playerState, player, item, `object`)
            }

            override fun onPCMRead(buffer: ByteArray?, len: Int, presentTime: Long) {

            }

        })
        // The last argument is true when hasNext finds no following chapter for the item under the
        // current order.
        player.setMpData(
            item.bookId?:"",
            item.reviewId ?: "",
            !hasNext(item.audioId))
        return player
    }

    /**
     * The global button's visibility is switched off while the data is built and switched back on
     * before returning.
     */
    override fun getAudioGlobalButtonData(audioItem: AudioItem?): AudioGlobalButtonData {
        AudioPlayService.setGlobalButtonShow(false)
        val result = AudioGlobalButtonData()
        result.defaultDrawableId = provideGlobalDefaultDrawable()
        audioItem?.apply {
            val bookId = audioItem.bookId
            if (!bookId.isNullOrEmpty()) {
                WRKotlinService.of(BookService::class.java).getBook(bookId)?.cover?.let {
                    result.coverUrl = it
                }
                result.bookId = bookId
                result.reviewId = audioItem.reviewId ?: ""
            }
            result.coverUrl = mpChapters.find { it.reviewId == audioItem.reviewId }?.mpInfo?.picUrl ?: ""
            result.scheme = getGlobalScheme(audioItem)
            result.isMp = true
            result.time = System.currentTimeMillis()
        }
        AudioPlayService.setGlobalButtonShow(true)
        return result
    }

    /**
     * The audioId is matched against chapter reviewIds, so an id that is not in the current list
     * yields false.
     */
    override fun hasNext(audioId: String?): Boolean {
        audioId ?: return false
        return nextIndex(audioId, order) != null
    }

    override fun hasPrev(audioId: String?): Boolean {
        audioId ?: return false
        return prevIndex(audioId, order) != null
    }

    /**
     * elapsedRealtime of the last denied load-more request, or 0 if no request has been denied.
     */
    @Volatile
    private var lastLoadMoreDeniedTime: Long = 0

    /**
     * Fetches the next page of chapters into the flow, but only for a prepared iterator that still
     * has more.
     */
    suspend fun loadMore() {
        if (!isPrepared) {
            prepare()
            return
        }
        // A cheap check that avoids starting a job; it is repeated inside the job because the list
        // can change before the job runs.
        if (!hasMore) return
        loadingJobRef.runWithJob {
            if (!hasMore) return@runWithJob
            // elapsedRealtime ignores wall-clock changes. A denial at 1,000,000 blocks calls until
            // more than 2,800,000; one at 2,800,001 proceeds.
            val allow = lastLoadMoreDeniedTime == 0L || SystemClock.elapsedRealtime() - lastLoadMoreDeniedTime > LOAD_MORE_RETRY_MIN_PERIOD
            logger.debug(TAG, "loadMore: start $bookId-$mpListType $allow $lastLoadMoreDeniedTime")
            if (!allow) return@runWithJob
            val pair = try {
                loadMoreChapters()
            } catch (e: HearHttpException) {
                logger.warn(TAG, "loadMore: http failed ${e.errorCode}")
                // Only this error code starts the 30-minute back-off; other HTTP errors leave
                // later calls unthrottled.
                if (e.errorCode == -2041) {
                    lastLoadMoreDeniedTime = SystemClock.elapsedRealtime()
                }
                // The exception is rethrown, so callers such as onPlayStateChange and prepare's
                // launch receive it.
                throw e
            }
            refreshChapters(pair)
            logger.debug(TAG, "loadMore: end $bookId-$mpListType ${pair.second.size} ${pair.first}")
        }
    }

    /**
     * runBlocking makes this call wait for createAudioItem and the history lookup, so its thread
     * blocks until both finish.
     */
    override fun next(audioId: String?): AudioItem? {
        audioId ?: return null
        val nextIndex = nextIndex(audioId, order) ?: return null
        return runBlocking(loginStatusScope.coroutineContext) {
            val chapter = mpChapters[nextIndex]
            val audioItem = createAudioItem(chapter)
            // Overrides the AudioItem's default start with the position from the listen history,
            // or with 0.
            audioItem.chapterPosInChar = getRecordChapterPos(chapter)
            audioItem
        }
    }

    override fun onPlayStateChange(
        playerState: Int,
        player: AudioPlayer?,
        item: AudioItem?,
        `object`: Any?
    ) {
        super.onPlayStateChange(playerState, player, item, `object`)
        item ?: return
        // Only one load runs at a time, and none starts once the list reports no more chapters;
        // failures are logged and dropped.
        if (!loadingJobRef.isActive() && hasMore) {
            val reviewId = item.reviewId
            if (reviewId != null) {
                val index = findIndex(reviewId)
                if (index != null && index < mpChapters.size - 5) {
                    loginStatusScope.launch {
                        try {
                            loadMore()
                        } catch (e: Throwable) {
                            logger.warn(TAG, "onPlayStateChange: load more failed $bookId-$mpListType", e)
                        }
                    }
                }
            }
        }
        // Records the item on every callback, before the state is acted on, so progress reports
        // refer to the item that produced the latest state.
        MpTTSProgressReportNotify.playingItem = item
        when(playerState) {
            // States 1 and 3 register the item with LectureAndTTSTimeOffDeploy (only when both its
            // reviewId and bookId are set) and start progress reporting.
            1, 3 -> {
                item.reviewId?.let { reviewId ->
                    item.bookId?.let { LectureAndTTSTimeOffDeploy.getInstance().updatePlayItem(ReviewPlayItem(it, reviewId, mpListType)) }
                }
                MpTTSProgressReportNotify.start()
            }
            2 -> MpTTSProgressReportNotify.stopAndReport()
            // States 4 and 5 stop reporting and save the player's elapsed time, using 0 when no
            // player is given.
            4, 5 -> {
                MpTTSProgressReportNotify.stopAndReport()
                savePlayRecord(item, player?.elapsed ?: 0)
            }
            // State 8 saves the record, may preload the next chapter, and records a local
            // last-listen position when the content length is known.
            8 -> {
                savePlayRecord(item, player?.elapsed ?: 0)
                preloadMpContentIfNeed(item)
                val contentLength = item.contentLength
                val reviewId = item.reviewId
                if (contentLength > 0 && reviewId != null) {
                    loginStatusScope.launch {
                        // With a list type, the record needs the item's bookId, and the launch
                        // exits without recording if it is null; otherwise a book-level record is
                        // built.
                        val record: LocalLastListenRecord = mpListType?.let {
                            MpListTTSLastListenRecord(
                                item.bookId ?: return@launch,
                                reviewId,
                                item.chapterPosInChar,
                                contentLength,
                                it
                            )
                        } ?: MpTTSLastListenRecord(reviewId, item.chapterPosInChar, contentLength)
                        // The record is stored under the iterator's bookId, not the item's.
                        AudioService.recordProgress(bookId, record)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Syncs chapters, publishes them, then starts paging if more remain; concurrent callers share
     * the one job.
     */
    suspend fun prepare() {
        if (isPrepared) return
        preparingJobRef.runWithJob({ isPrepared }) {
            logger.debug(TAG, "prepare: start $bookId-$mpListType")
            try {
                syncChapters()
                refreshChapters(getChapters())
            } catch (e: Throwable) {
                refreshChapters(getChapters())
                throw e
            }
            logger.debug(TAG, "prepare: end $bookId-$mpListType ${mpChapters.size} $hasMore")
            isPrepared = true
            // loadMore runs in its own coroutine, so prepare returns without waiting for further
            // pages.
            if (hasMore) {
                loginStatusScope.launch {
                    loadMore()
                }
            }
        }
    }

    /**
     * Same as next, but for the neighbour chosen by prevIndex.
     */
    override fun previous(audioId: String?): AudioItem? {
        audioId ?: return null
        val prevIndex = prevIndex(audioId, order) ?: return null
        return runBlocking(loginStatusScope.coroutineContext) {
            val chapter = mpChapters[prevIndex]
            val audioItem = createAudioItem(chapter)
            audioItem.chapterPosInChar = getRecordChapterPos(chapter)
            audioItem
        }
    }

    /**
     * Cancels any running prepare or load-more job.
     */
    override fun release() {
        super.release()
        logger.info(TAG, "release: $id $bookId-$mpListType")
        preparingJobRef.cancel()
        loadingJobRef.cancel()
    }

    /**
     * Registers a chapter so that it can be found by reviewId, then reloads the list into the flow
     * in the background.
     */
    fun setChapterItem(item: MpChapterItemWithBookId) {
        logger.debug(TAG, "setChapterItem: $id $item")
        // A reviewId that is already registered is ignored, so repeated calls do not trigger
        // repeated reloads.
        if (initMpChapters.containsKey(item.reviewId)) return
        initMpChapters[item.reviewId] = item
        loginStatusScope.launch {
           refreshChapters(getChapters())
        }
    }

    suspend fun syncList() {
        if (!isPrepared) {
            prepare()
            return
        }
        // When nothing changed, the list and the flow are left as they are.
        val syncRes = syncChapters()
        logger.debug(TAG, "syncList: $bookId-$mpListType, $syncRes")
        if (!syncRes) return
        val chapters = getChapters()
        // If the newly fetched list drops the chapter last turned into an item, it is kept in
        // initMpChapters from the old list before the flow is replaced.
        curReviewId?.let { reviewId ->
            val inList = chapters.getList().find { it.reviewId == reviewId }
            if (inList == null) {
                mpChapters.find { it.reviewId == reviewId }?.let {
                    setChapterItem(it)
                }
            }
        }
        refreshChapters(chapters)
    }

    /**
     * Builds the playable item for a chapter and marks the chapter as current.
     */
    private suspend fun createAudioItem(item: MpChapterItemWithBookId): AudioItem {
        this.curReviewId = item.reviewId
        // setChapterItem writes initMpChapters, and this call makes it run on the main dispatcher.
        withContext(dispatcher.main) {
            setChapterItem(item)
        }
        val playInfo = TTSService.getTTSSpeed(item.bookId, mpListType)
        val speed: Int = playInfo.first
        val mpInfo = MpService.getLocalMpInfo(item.reviewId)
        val cachedTexts: MpTtsTexts? = MpService.getMpTexts(item.reviewId)
        val textLength = cachedTexts?.getTextLength()
        // Without cached text, the duration is 0. With, for example, 2000 cached characters, the
        // duration is worldToTime of 2000 at the book's speed.
        val cachedLength = if (textLength != null) worldToTime(textLength, speed, false).toLong() else 0L
        return AudioItem(item.reviewId, cachedLength, AudioFileType.Silk, item.reviewId).apply {
            bookId = item.bookId
            title = item.mpInfo.title
            subTitle = if (mpInfo == null) "" else "《${mpInfo.mpName}》"
            // A value of 0 here makes preloadMpContentIfNeed return early and stops state 8 from
            // recording a listen position.
            contentLength = textLength ?: 0
            mpListType = this@MpTtsIterator.mpListType
        }
    }
}
