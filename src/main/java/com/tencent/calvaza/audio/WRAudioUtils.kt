/*
 * Starts and prepares audio playback for three kinds of content: text-to-speech reading of book
 * chapters, spoken official-account articles, and audio album tracks. Each create...PlayAction
 * entry resolves which item to play on background dispatchers, checks the voice and offline speech
 * resources, builds an iterator or play context, and then hands off to main-thread helpers. The
 * TTS path also publishes the playing book through a LiveData and saves the per-book translation
 * setting. The remaining helpers look up cover images synchronously, check whether an audio file
 * is already cached, load native audio libraries, and launch dialogs and toasts on the main
 * thread.
 */
package com.tencent.calvaza.audio

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.audio.cache.AudioKey
import com.tencent.calvaza.audio.cache.AudiosPool
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.LiveRequestFactory
import com.tencent.calvaza.book.validBook
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.asChapterItem
import com.tencent.calvaza.ds.mp.getList
import com.tencent.calvaza.ds.player.AlbumAudioIterable
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.player.ChapterPlayItemWithProgress
import com.tencent.calvaza.ds.player.MpTtsIterator
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.ReviewPlayItem
import com.tencent.calvaza.ds.player.ReviewPlayItemWithProgress
import com.tencent.calvaza.ds.player.TrackPlayItemWithProgress
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.widget.WRPlayerAppWidgetContextApi
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.lecture.tools.play.TTSPlay
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.soloader.NativeSafeLoader
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.util.WRLog
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import moai.feature.Features

object WRAudioUtils {

    private const val TAG = "WRAudioUtils"

    /**
     * Written with postValue in createTtsPlayAction so it can be set from a background dispatcher;
     * observers only see the read-only view below.
     */
    private val _playingBookInfoLiveData: MutableLiveData<Book?> = MutableLiveData()

    val playingBookInfoLiveData: LiveData<Book?>
        get() = _playingBookInfoLiveData

    /**
     * Returns false for a null or invalid book, and for books with shouldHideTTS; only those
     * without local album audio get the toast and report.
     */
    @JvmStatic
    suspend fun canJumpToListenPlayer(book: Book?): Boolean {
        if (!validBook(book ?: return false)) {
            return false
        }
        return if (book.shouldHideTTS) {
            // When album audio exists the book is still refused for TTS, but silently, since the
            // user can listen to the album instead.
            if (AlbumService.getLocalBookAlbums(book.bookId)?.albums?.isNotEmpty() == true) {
                // 如果有有声书播放则不提示不能播放
                return false
            }
            ttsNotSupportToastAndReport(book.bookId)
            false
        } else {
            true
        }
    }

    /**
     * Returns true when the voice is not valid for the player; as a side effect it calls
     * applyGlobalTTSVoice on the main dispatcher when a global voice is set.
     */
    private suspend fun isInvalidVoice(playItem: PlayItem, voice: TTSVoice): Boolean {
        if (ReactNativePlayerService.isVoiceValid(voice)) {
            return false
        }
        val globalVoice = TTSService.getGlobalTTSVoice()
        if (globalVoice != null) {
            withContext(dispatcher.main) {
                applyGlobalTTSVoice(voice)
            }
        }

        return true
    }

    @Suppress("NAME_SHADOWING")
    private suspend fun playMp(
        iterator: MpTtsIterator,
        item: AudioItem,
        bookId: String,
        reviewId: String?,
        posInChar: Int?,
        voice: TTSVoice,
        checkProgress: Boolean
    ) {
        /**
         * 读取收听记录的位置; 需要检查进度且进度已超过85时从头播放
         */
        val posInMp = try {
            // The !! turns a missing history into an exception, which the catch below maps to
            // position 0.
            val history = ReactNativePlayerService.getMpListenHistory(
                bookId,
                item.reviewId,
                iterator.mpListType
            )!!
            // With checkProgress, a history at progress 90 restarts at 0, while progress 50
            // resumes at its chapterPos.
            if (checkProgress && history.progress > 85) {
                0
            } else {
                history.chapterPos
            }
        } catch (e: Throwable) {
            0
        }

        // Playback setup runs on the main dispatcher; the history lookup above stays on the
        // caller's dispatcher.
        withContext(dispatcher.main) {
            playMpOnMain(item, reviewId, posInChar, posInMp, voice, iterator)
        }
    }

    // 依次按公众号、书籍、有声书、用户头像同步获取音频的封面
    fun blockingGetAudioCoverUrl(item: AudioItem): String {
        // Uses runBlocking, so the calling thread waits on each network or database load; the
        // first source that yields a cover wins.
        val reviewId = item.reviewId
        if (!reviewId.isNullOrEmpty()) {
            // 公众号
            runBlocking(loginStatusScope.coroutineContext) {
                loadMpInfo(reviewId)
            }?.let {
                // A null result from loadMpInfo falls through to the book, album and user lookups.
                return it.picUrl
            }
        }
        val bookId = item.bookId
        if (!bookId.isNullOrEmpty()) {
            // 普通书
            val book = WRKotlinService.of(BookService::class.java)
                .getBook(bookId)
            if (book != null) {
                // A found book ends the search even without a cover, returning an empty string
                // instead of trying album or user.
                return book.cover?.let {
                    it.updateBiggerPic()
                } ?: ""
            }
        }
        val albumId = item.albumId
        if (!albumId.isNullOrEmpty()) {
            // 有声书
            runBlocking(loginStatusScope.coroutineContext) {
                loadAlbumInfo(albumId)
            }?.let {
                // The album cover goes through updateBiggerPic to request a larger image variant.
                return it.cover.updateBiggerPic()
            }
        }
        val userVid = item.userVid
        // With no vid left to try, an empty string is the final fallback.
        if (userVid.isNullOrEmpty()) {
            return ""
        }
        // 用户vid
        userVid.toLongOrNull()?.let { vid ->
            runBlocking(loginStatusScope.coroutineContext) {
                loadUserAvatar(vid)
            }?.let {
                return it
            }
        }
        // Reached when the avatar load returns null or the vid is not numeric.
        return WRKotlinService.of(UserService::class.java)
            .getUserByUserVid(userVid)?.avatar ?: ""
    }

    @Suppress("NAME_SHADOWING")
    suspend fun createAlbumPlayAction(
        albumId: String,
        trackId: String?,
        seekTime: Long,
        relatedPos: Int,
        msType: Boolean = false
    ) {
        WRLog.log(
            Log.INFO,
            TAG,
            "createAlbumPlayAction, album=" + albumId + ", "
                    + "track=" + trackId + ", seek=" + seekTime)
        // Sync failure is only logged; playback continues with whatever track list is stored
        // locally.
        try {
            AlbumService.syncAlbumTrackList(albumId)
        } catch (ignore: Throwable) {
            WRLog.log(Log.INFO, TAG, "createAlbumPlayAction: sync album list failed $albumId", ignore)
        }
        // Missing local tracks or a missing album author both abort with DataSourceException
        // 10012.
        val bookAlbumList = AlbumService.getLocalAlbumTracks(albumId)
            ?: throw DataSourceException(10012, "")
        val albumAuthor = com.tencent.calvaza.ds.user.UserService.getUser(bookAlbumList.album.authorVid)
            ?: throw DataSourceException(10012, "")
        val order =
            AlbumService.getAlbumPlayOrder(albumId)
        val scheduler = AlbumAudioIterable(
            bookAlbumList,
            albumAuthor,
            order
        )
        // An album with no tracks returns quietly, before any play context is created.
        if (bookAlbumList.trackList.isEmpty()) {
            WRLog.log(Log.WARN, TAG, "createAlbumPlayAction: empty tracks $albumId")
            return
        }
        val playContext = AudioPlayContext(WRApplicationContext.sharedContext())
        playContext.setIterable(scheduler)
        // Chooses the starting track from trackId and relatedPos within the iterable's order.
        val firstItem = scheduler.getAlbumRecordItem(trackId, relatedPos)
        // A negative seekTime means no seek; seconds are converted to milliseconds unless msType
        // says the value is already in ms, so 30 becomes 30000.
        if (seekTime > -1) {
            firstItem.startTime = if (!msType) seekTime * 1000 else seekTime
        }
        val info = AlbumService.getAlbumInfoExtra(albumId)
        firstItem.relatedBookIds = info?.relatedBookIds
        // The play context and first item are handed to the main thread only after all data
        // loading finished.
        withContext(dispatcher.main) {
            createAlbumPlayActionOnMain(albumId, firstItem, playContext)
        }
    }

    fun createAudioContextAndPlay() {
        // Fire-and-forget: the caller gets no result, and the task is tied to loginStatusScope.
        loginStatusScope.launch(dispatcher.main) {
            createAudioContextAndPlayTask()
        }
    }

    /**
     * Loads the last-played item on the IO dispatcher and dispatches on its runtime type: album
     * track, article, or book chapter.
     */
    suspend fun createAudioContextAndPlaySuspend(failAction: (() -> Unit)? = null) {
        val data = withContext(dispatcher.io) {
            loadAudioContextData()
        }
        if (data == null) {
            failAction?.invoke()
        } else if (data is TrackPlayItemWithProgress) {
            withContext(dispatcher.io) {
                playTrackProgress(data, failAction)
            }
        } else if (data is ReviewPlayItemWithProgress) {
            withContext(dispatcher.io) {
                playReviewProgress(data, failAction)
            }
        } else {
            // The remaining case is assumed to be a chapter item; this cast sits outside the try
            // below.
            data as ChapterPlayItemWithProgress
            // Only the TTS branch catches errors here; failAction is then invoked on the main
            // dispatcher.
            try {
                createTtsPlayAction(
                    data.item.bookId,
                    chapterUid = data.item.chapterUid
                )
            } catch (throwable: Throwable) {
                WRLog.log(
                    Log.WARN,
                    "createAudioContextAndPlay",
                    "play tts Failed ",
                    throwable
                )
                failAction?.let {
                    withContext(dispatcher.main) {
                        it.invoke()
                    }
                }
            }
        }
    }

    @Suppress("NAME_SHADOWING")
    suspend fun createMpPlayAction(
        bookId: String,
        modelName: String? = null,
        reviewId: String? = null,
        posInChar: Int? = null,
        relatedPos: Int = 0,
        mpListType: MpListType? = null,
        checkProgress: Boolean = false
    ) {
        WRLog.log(
            Log.INFO, TAG,
            "createMpPlayAction: ${bookId}-${reviewId} $modelName $posInChar $mpListType"
        )
        // Without a speech proxy the call toasts and throws IllegalStateException through error.
        val proxy = withContext(dispatcher.io) {
            loadMpTtsProxy()
        }
        if (proxy == null) {
            WRLog.log(Log.DEBUG, TAG, "createMpPlayAction: null proxy")
            Toasts.s("语音合成模块正在初始化，请稍后")
            error("null proxy")
        }
        // Records whether a list was already synced, so the relatedPos branch below does not sync
        // the same list twice.
        var hasSyncFirst = false
        // With no reviewId, the first article of the book's chapters, or of the given list, is
        // used after syncing it.
        val reviewIdAfterResolve = reviewId ?: run {
            if (mpListType == null) {
                MpService.syncChapters(bookId)
                hasSyncFirst = true
                MpService.getFirstChapterReviewId(bookId)
            } else {
                MpService.syncMpList(mpListType)
                hasSyncFirst = true
                MpService.getMpListFirstReviewId(mpListType)
            }
        }
        // An empty list or book ends the call without playing.
        if (reviewIdAfterResolve == null) {
            WRLog.log(Log.INFO, TAG, "createMpPlayAction: find no review $bookId $mpListType")
            return
        }
        val voice = ReactNativePlayerService.getVoice(bookId, modelName, true, mpListType)
        // False means offline voice resources must load first; mpLoadedAction retries this call
        // with the same arguments once they are ready.
        if (!TTSOfflineResourceLoader.checkLoadAndToast(
                voice,
                mpLoadedAction(
                    bookId,
                    modelName,
                    reviewId,
                    posInChar,
                    relatedPos,
                    mpListType,
                    checkProgress
                )
            )
        ) {
            // has to load resource, skip play
            return
        }
        // 按relatedPos在列表中偏移得到要播放的文章
        val reviewIdToCreateIteratorWith = if (relatedPos == 0) {
            reviewIdAfterResolve
        } else {
            // A list type selects the account article list; otherwise the book's chapter list is
            // used.
            val mpList = if (mpListType != null) {
                if (!hasSyncFirst) {
                    MpService.syncMpList(mpListType)
                    hasSyncFirst = true
                }
                MpService.getMpList(mpListType)
            } else null
            val chapterList = (mpList ?: run {
                if (!hasSyncFirst) {
                    MpService.syncChapters(bookId)
                    hasSyncFirst = true
                }
                MpService.getChapters(bookId)
            }).getList()
            // For list [a, b, c] with resolved b: relatedPos 1 gives c, relatedPos 5 is out of
            // range and keeps b, and an id not in the list keeps itself.
            val lastIndex = chapterList.indexOfFirst { it.reviewId == reviewIdAfterResolve }
            if (lastIndex >= 0) {
                chapterList.getOrNull(lastIndex + relatedPos)?.reviewId ?: reviewIdAfterResolve
            } else {
                reviewIdAfterResolve
            }
        }
        // The voice check uses the resolved article, not the offset one chosen above.
        if (isInvalidVoice(ReviewPlayItem(bookId, reviewIdAfterResolve, mpListType), voice)) {
            WRLog.log(Log.INFO, TAG, "createMpPlayAction: invalid voice $bookId $voice")
            error("invalid voice")
        }
        // Fetches the target article, syncing it when not stored, and fails with
        // IllegalStateException when it cannot be found.
        val updatedReviewId = MpService.getOrSyncMpReview(reviewIdToCreateIteratorWith)
            ?: error("find no mp review $reviewIdToCreateIteratorWith")
        val chapterItem = updatedReviewId.asChapterItem()
        // The iterator is built on the main dispatcher; creating the audio item from it then
        // continues on the caller's dispatcher.
        val iterator = withContext(dispatcher.main) {
            createMpIterator(mpListType, bookId, chapterItem)
        }
        val item = iterator.createAudioItem(reviewIdToCreateIteratorWith)
        if (item == null) {
            WRLog.log(Log.WARN, TAG, "createMpPlayAction: " +
                    "create item failed $mpListType $bookId-$reviewId")
            return
        }
        // Progress sync is launched separately and not awaited, so playback does not wait for it.
        loginStatusScope.launch {
            syncMpPlayProgress(iterator, mpListType, bookId)
        }
        // Passes the caller's original reviewId and posInChar, and the article's own bookId rather
        // than the bookId argument.
        playMp(iterator, item, chapterItem.bookId, reviewId, posInChar, voice, checkProgress)
    }


    @Suppress("NAME_SHADOWING")
    suspend fun createTtsPlayAction(
        bookId: String,
        modelName: String? = null,
        chapterUid: Int? = null,
        relatedPos: Int = 0,
        posInChar: Int? = null,
        playTranslation: Boolean? = null,
        onlyUi: Boolean = false,
        unCheck: Boolean = false
    ): Boolean {
        // Returns false when play is refused (widget check, membership, chapter load failure,
        // hidden TTS); returns true otherwise, including when resources must load first or no
        // chapters or book are found.
        WRLog.log(
            Log.INFO, TAG,
            "createPlayAction: book=$bookId, model=$modelName, chapter=$chapterUid, " +
                    "related=$relatedPos, posInChar=$posInChar, trans=$playTranslation"
        )
        WRBusCollect.logPerformance(
            "eink_tts_play",
            (chapterUid ?: 0).toLong(),
            0L,
            bookId,
            modelName ?: ""
        )
        // unCheck skips the widget playability check; the dialog receives a retry action carrying
        // this call's arguments.
        if (!unCheck && !WRPlayerAppWidgetContextApi.checkPlayable()) {
            WRPlayerAppWidgetContextApi.showUnPlayableDialog(
                createTtsRetryAction(
                    bookId,
                    modelName,
                    chapterUid,
                    relatedPos,
                    posInChar,
                    playTranslation,
                    onlyUi
                )
            )
            return false
        }
        // If the feature flag cannot be read, membership is treated as required.
        val needMember = try {
            Features.get(FeatureUploadTtsNeedMember::class.java)
        } catch (ignore: Exception) {
            true
        }
        val book = WRKotlinService.of(BookService::class.java)
            .getBook(bookId)
        // Uploaded books need a valid paying member card when the feature requires it.
        if (needMember &&
            BookHelper.isUploadBook(bookId) &&
            !notFreePayingMemberCardValid(AccountManager.getInstance().memberCardSummary)
        ) {
            showUploadTTSPayDialog()
            return false
        }
        // A chapter list failure is toasted and reported as refused, unlike the empty-list case
        // below.
        val usedChapters = try {
            ReadBookService.getChapterListAfterFilter(bookId)
        } catch (throwable: Throwable) {
            WRLog.log(Log.WARN, TAG, "createPlayAction: load chapter failed $bookId", throwable)
            Toasts.s("加载书籍目录失败请稍后重试")
            return false
        }
        if (usedChapters.isEmpty()) {
            WRLog.log(Log.INFO, TAG, "createPlayAction: find no book $bookId")
            return true
        }
        if (book == null) {
            WRLog.log(Log.INFO, TAG, "createPlayAction: find no book $bookId")
            return true
        }
        if (!canJumpToListenPlayer(book)) {
            return false
        }
        val voice = ReactNativePlayerService.getVoice(bookId, modelName, false, null)
        // False means offline voice resources must load first; ttsLoadedAction retries this call
        // with the same arguments once they are ready.
        if (!TTSOfflineResourceLoader.checkLoadAndToast(
                voice,
                ttsLoadedAction(
                    bookId,
                    modelName,
                    chapterUid,
                    relatedPos,
                    posInChar,
                    playTranslation,
                    onlyUi,
                    unCheck
                )
            )
        ) {
            // has to load resource, skip play
            return true
        }
        val ttsProgress =
            ReadBookService.getBookRecordProgress(bookId)?.ttsProgress
        // Start chapter precedence: the requested chapterUid, then the chapter in stored TTS
        // progress, then the first chapter; unmatched uids fall through.
        var index = chapterUid?.let { cUid ->
            usedChapters.indexOfFirst { it.chapterUid == cUid }.takeIf { it >= 0 }
        } ?: ttsProgress?.let { tp ->
            usedChapters.indexOfFirst { it.chapterUid == tp.chapterUid }.takeIf { it >= 0 }
        } ?: 0
        // The offset is clamped to the list: with 10 chapters, index 8 plus 5 gives 9, and index 2
        // minus 4 gives 0.
        if (relatedPos != 0) {
            index = if (relatedPos < 0) {
                max(0, index + relatedPos)
            } else {
                min(usedChapters.size - 1, index + relatedPos)
            }
        }
        val targetChapter = usedChapters[index]

        if (isInvalidVoice(
                ChapterPlayItem(bookId, targetChapter.chapterUid),
                voice
            )
        ) {
            WRLog.log(Log.INFO, TAG, "createTtsPlayAction: invalid voice $bookId $voice")
            error("invalid voice")
        }
        // Published before the iterator is built, so observers may see the book even if a later
        // step throws.
        _playingBookInfoLiveData.postValue(book)
        // Only an explicit true counts; null or false leaves the book setting unread.
        val newChapterHasTranslate =
            ReadBookService.isChapterTranslated(bookId, targetChapter.chapterUid)
        // 章节有翻译时才读取书籍的翻译播放设置
        val bookSettingPlayTranslation = if (newChapterHasTranslate == true) {
            TTSService.isBookTTSPlayTranslation(book)
        } else {
            null
        }

        // 没有书籍设置时不展示翻译; 否则优先使用传入的设置
        val finalTranslationSetting =
            if (bookSettingPlayTranslation == null) {
                // No translation exists for this chapter, so translation is not passed on,
                // whatever playTranslation says.
                null
            } else {
                playTranslation ?: bookSettingPlayTranslation
            }

        // 与书籍当前设置不同时保存新的设置
        val finalPlayTranslationApply = if (finalTranslationSetting != null
            && finalTranslationSetting != bookSettingPlayTranslation) {
            // Both branches yield the same value; the check only decides whether to save a caller
            // value that differs from the book setting.
            TTSService.setBookTTSPlayTranslation(bookId, finalTranslationSetting)
            finalTranslationSetting
        } else {
            finalTranslationSetting
        }

        val iterator = TTSAudioIterator(book, usedChapters, finalPlayTranslationApply)
        val bookName = book.title
        // Start offset: posInChar, else the stored TTS position when it is in the target chapter,
        // else -1.
        val startPos = posInChar
            ?: ReactNativePlayerService.getTtsListenHistory(bookId)?.let { hist ->
                if (hist.chapterUid == targetChapter.chapterUid) hist.chapterPos else null
            } ?: -1
        val item = TTSPlay.createAudioItem(targetChapter, bookId, bookName, startPos)
        // Only the first value of the speed pair is used, truncated to Int.
        val speed = TTSService.getTTSSpeed(bookId, null).first.toInt()
        // Main-thread UI and player setup runs before the IO-side work for the same voice.
        withContext(dispatcher.main) {
            ttsPlayOnMain(bookId, voice, speed, finalPlayTranslationApply, item, iterator, onlyUi)
        }
        withContext(dispatcher.io) {
            ttsPlayOnIo(bookId, voice)
        }
        return true
    }

    fun isAudioPrepared(audioItem: AudioItem?): Boolean {
        // Null items and blank ids are treated as not cached.
        if (audioItem?.audioId.isNullOrBlank()) {
            return false
        }
        val audioId = audioItem!!.audioId
        // Ids with this prefix use live keys keyed by audition flag (1 or 0); the lookup tries the
        // variant with third argument 1 first, then 0.
        val fcontent: File? = if (audioId.startsWith("1094_")) {
            AudiosPool.instance().getCachedAudioFile(
                LiveRequestFactory.LiveAudioKey(
                    audioId,
                    if (audioItem.isAudition) 1 else 0,
                    1
                )
            ) ?: AudiosPool.instance().getCachedAudioFile(
                LiveRequestFactory.LiveAudioKey(
                    audioId,
                    if (audioItem.isAudition) 1 else 0,
                    0
                )
            )
        } else {
            AudiosPool.instance().getCachedAudioFile(AudioKey.obtain(audioId))
        }
        // A cache entry whose file is gone from disk does not count as prepared.
        return fcontent != null && fcontent.exists()
    }

    /**
     * 是否在后台被调用: 没有前台Activity且没有全局播放上下文
     */
    fun isBackGroundCall(): Boolean {
        // True only when both no activity is in front and no global play context exists.
        return WRApplicationContext.sharedInstance().currentActivity == null &&
            AudioPlayService.getGlobalContext() == null
    }

    fun protectAudioSo(context: Context) {
        // Loads the three native audio libraries in this order through NativeSafeLoader.
        NativeSafeLoader.safeLoadLibrary(context, "stlport_shared")
        NativeSafeLoader.safeLoadLibrary(context, "wechatvoicesilk")
        NativeSafeLoader.safeLoadLibrary(context, "wraudio")
    }

    fun showUploadTTSPayDialog() {
        // Does nothing when there is no login scope; otherwise the dialog is shown from the main
        // dispatcher.
        loginStatusScopeNullable?.launch(dispatcher.main) {
            showUploadTTSPayDialogTask()
        }
    }

    fun toggleTTSPlayTranslation(bookId: String, toTranslate: Boolean) {
        // Launched without waiting, so the caller returns before the setting changes; skipped when
        // there is no login scope.
        loginStatusScopeNullable?.launch(dispatcher.main) {
            toggleTTSPlayTranslationTask(bookId, toTranslate)
        }
    }

    fun ttsNotSupportToastAndReport(bookId: String) {
        // The bookId is not passed to the task here.
        runOnMain {
            ttsNotSupportToastAndReportTask()
        }
    }

    @Suppress("NAME_SHADOWING")
    fun String.updateBiggerPic(level: Int = 5): String {
        val url = this
        if (url.isEmpty()) {
            return url
        }
        return url.lastIndexOf('/').run {
            var index = this
            // No slash, or a slash at the very end, leaves the URL unchanged.
            if (index < 0 || index >= url.length - 1) {
                return url
            }
            val tailStr = url.substring(index + 1)
            // Only names beginning with s_ are rewritten; other URLs come back as given.
            if (!tailStr.startsWith("s_")) {
                return url
            }
            val head = url.substring(0, index + 1)
            val tail = tailStr.substring(1)
            "${head}t$level$tail"
        }
    }
}
