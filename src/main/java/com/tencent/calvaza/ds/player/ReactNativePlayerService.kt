/*
 * Serves a player front end as a single object: it dispatches incoming player commands through a
 * table filled once at start-up, builds the album, TTS or review selection offered for a book or
 * list, reports the current play status from the global audio context, and turns stored character
 * positions into listen-history percentages and durations with worldToTime and the stored TTS
 * speed. setSpeed publishes speed requests on speedSettingFlow, while innerSetSpeed writes a speed
 * setting and adjusts the running player only when the playing item is the one affected. Shared
 * state is lastCommandRef for command throttling, curAudioId for the AudioPlayUi audio id and
 * provisionalProgressMap for per-book TTS positions. The AudioPlayUi playback callbacks only log.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.album.isCosSource
import com.tencent.calvaza.ds.album.isWrSource
import com.tencent.calvaza.ds.book.ChapterInfo
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.ds.tts.defVoices
import com.tencent.calvaza.ds.tts.getDefVoice
import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.storage.BookStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.utils.getMillAsSec
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.view.TTSSettingView
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import android.os.SystemClock
import kotlin.math.max
import kotlinx.coroutines.delay
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.BookInfo
import com.tencent.calvaza.ds.book.isMp
import com.tencent.calvaza.ds.collections.SingleMap
import com.tencent.calvaza.ds.json.simplePatchMap
import com.tencent.calvaza.ds.mp.getList
import com.tencent.calvaza.ds.mp.parseMpListType
import com.tencent.calvaza.ds.tts.getDefVoices
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.mp.getTextLength
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.tts.MpContentLoader
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.ds.tts.TtsAutoCloseManager
import com.tencent.calvaza.kvDomain.generate.KVPlayRecord
import com.tencent.calvaza.lecture.tools.play.TTSPlay
import com.tencent.calvaza.storage.ChapterIndexInterface
import android.content.Context
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.ds.loginStatusScopeNullable
import kotlinx.coroutines.CoroutineScope
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.network.WRKotlinService

object ReactNativePlayerService : AudioPlayUi {
    private const val TAG: String = "ReactNativePlayerService"

    /**
     * Pairs a TTS record with the response built for it. It is marked volatile so that a pair
     * written on one thread is seen whole by readers on other threads.
     */
    @Volatile
    var lastTTSListenHistory: Pair<LastTTSRecord, RnTtsListenHistoryResp>? = null

    /**
     * Holds the type of the last throttled command and its SystemClock.elapsedRealtime stamp.
     * executeCommand reads and replaces it. checkStatus commands and dropped repeats never change
     * it.
     */
    private val lastCommandRef = AtomicReference<Pair<RnPlayerCommandType, Long>?>(null)

    /**
     * Holds the latest speed request published by setSpeed. A MutableStateFlow skips a value equal
     * to its current one, and SpeedSettingData is a data class. So sending the same request twice
     * in a row reaches collectors only once.
     */
    val speedSettingFlow = MutableStateFlow<SpeedSettingData?>(null)

        /**
         * Maps a bookId to a (chapterUid, position) pair. recordBookProvisionalProgressIfNeed
         * overwrites an entry and cancelBookProvisionalProgress removes it. A concurrent map lets
         * callers on different threads touch it without extra locking.
         */
        internal val provisionalProgressMap = ConcurrentHashMap<String, Pair<Int, Int>>()



    /**
     * The register() extension fills the map once while the object initializes, and the map is
     * only read after that. executeCommand looks up each command type here. A type with no entry
     * is logged and ignored rather than failing.
     */
    private val commands : Map<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit> =
        HashMap<RnPlayerCommandType, suspend (RnPlayerCommand) -> Unit>().also {
            it.register()
        }

    /**
     * Written only by setAudioId, which stores a null id as an empty string, and returned by
     * getAudioId. It is volatile so the player thread and the front end see the same value.
     */
    @Volatile
    private var curAudioId: String = ""

    // 保证只会发一个离线 tts 试听列表的请求
    private val getTtsListenHistoryTaskCache = ReusedTaskCache<String, RnTtsListenHistoryResp?>(
        "getTtsListenHistoryTaskCache"
    )

    /**
     * Encodes each built-in default voice with the shared Json instance. getBookAlbumsInfo sends
     * these to the front end when the book has no voice list of its own.
     */
    private fun defaultTtsVoices(): List<JsonObject> = defVoices.map {
        KotlinxSerializer.defaultJson.encodeToJsonElement(it).jsonObject
    }

    /**
     * Picks a voice in this order: the book's own voice for non-list books, then the global voice,
     * each matched against the pool by getCurrentVoice. With no global voice it takes the first
     * pool voice if the user may use it, else the pool voice named by that voice's failModel, else
     * the default voice of the same male flag. getCurrentVoice takes first() of the list, so
     * callers in this object replace an empty pool with getDefVoices() before calling.
     */
    private suspend fun getChooseVoice(bookId: String, isMp: Boolean, voices: List<TTSVoice>): TTSVoice {
        if (!isMp) {
            val bookVoice = TTSService.getBookTTSVoice(bookId)
            if (bookVoice != null) {
                return getCurrentVoice(bookVoice, voices)
            }
        }
        val globalVoice = TTSService.getGlobalTTSVoice()
        return if (globalVoice == null) {
            val fstVoice = voices.firstOrNull()
                ?: return defVoices[0] // 池子都没有
            // For example, if the first voice is paid, has no free trial and the account has no
            // paying benefit, isVoiceValid is false and the failModel voice is looked up instead.
            if (isVoiceValid(fstVoice)) {
                fstVoice
            } else {
                voices.find { it.model == fstVoice.failModel }
                    ?: getDefVoice(fstVoice.male)
            }
        } else {
            getCurrentVoice(globalVoice, voices)
        }
    }

    /**
     * A list iterator that is playing this same book wins if it has a current review. Otherwise
     * the book's first chapter review is used, then the locally cached cover's reviewId if it is
     * non-empty. If none of these exists the result is null, which callers treat as "no review".
     */
    private suspend fun getCurrentPlayingOrFirstMpReviewId(bookId: String): String? {
        val curAudioIterator = AudioPlayService.getGlobalContext()?.curAudioIter
        if (curAudioIterator is MpTtsIterator && curAudioIterator.bookId == bookId) {
            curAudioIterator.curReviewId?.let {
                return it
            }
        }
        return MpService.getFirstChapterReviewId(bookId)
            ?: MpService.getLocalCover(bookId).reviewId.takeIf { it.isNotEmpty() }
    }

    /**
     * Matching runs from strict to loose: the same model, then the failModel (only for cos or wr
     * sourced voices), then any voice with the same male flag, then the first voice. The last step
     * throws NoSuchElementException on an empty list.
     */
    private fun getCurrentVoice(currentVoice: TTSVoice, ttsVoices: List<TTSVoice>): TTSVoice {
        return ttsVoices.find { it.model == currentVoice.model } ?: run {
            if ((currentVoice.isCosSource || currentVoice.isWrSource)) {
                ttsVoices.find { it.model == currentVoice.failModel }
            } else {
                null
            }
        } ?: ttsVoices.find { it.male == currentVoice.male } ?: ttsVoices.first()
    }

    /**
     * Takes the first chapter left after filtering. first() throws if the filtered list is empty,
     * which stops getBookAlbumsInfo on the TTS path.
     */
    private suspend fun getFirstChapterInfo(bookId: String): ChapterInfo {
        val chapter = ReadBookService.getChapterListAfterFilter(bookId).first()
        return with(ReadBookService) { chapter.asInfo }
    }

    /**
     * Returns null when the book has no read record or when fetching the recorded chapter throws;
     * the fetch error is logged. Otherwise it hands the record and chapter to block. Being inline,
     * block may return straight from the caller.
     */
    private suspend inline fun <T> getReadChapter(
        bookId: String,
        block: (pRecord: ProgressInfo, chapter: Chapter) -> T,
    ): T? {
        val record = ReadBookService.getBookReadRecord(bookId) ?: return null
        logger.info(TAG, "getReadChapter: use read $bookId, c=${record.chapterUid}, pos=${record.chapterOffset}")
        val readChapter = try {
            ReadBookService.getOrSyncChapter(bookId, record.chapterUid)
        } catch (e: Throwable) {
            logger.warn(TAG, "getReadChapter: get chapter failed", e)
            return null
        }
        return block(record, readChapter)
    }

    /**
     * Builds TTS history from the reading position instead of a TTS record, with a last play time
     * of 0. The fetched chapter's uid is used after the lookup, not the record's uid.
     */
    suspend fun getReadChapterInProgress(bookId: String): RnTtsListenHistoryResp? {
        val record = ReadBookService.getBookReadRecord(bookId) ?: return null
        logger.info(TAG, "getReadChapter: use read $bookId, c=${record.chapterUid}, pos=${record.chapterOffset}")
        val chapter = try {
            ReadBookService.getOrSyncChapter(bookId, record.chapterUid)
        } catch (e: Throwable) {
            logger.warn(TAG, "getReadChapter: get chapter failed", e)
            return null
        }
        logger.debug(TAG, "getReadChapterInProgress: $bookId ${chapter.chapterUid} ${record.chapterOffset}")
        // map the html offset of the read record to a text offset when the chapter is stored locally
        val pos = BookStorage.getChapter(bookId, chapter.chapterUid)?.let { Chapter ->
            Chapter.html2txt(record.chapterOffset)
        } ?: record.chapterOffset
        // The position passed on is a text offset when html2txt could convert it, or the raw
        // record offset when the chapter is not stored locally.
        return parseTtsListenHistory(
            bookId,
            chapter,
            pos,
            0L,
        )
    }

    /**
     * Chooses the word count that playback covers and the flag reported as Chinese. For wordCnt
     * 3000, transWordCnt 0: playTranslation null gives (3000, chapter's own flag), false gives
     * (3000, false), true gives (3000, true) because an empty translation count falls back to the
     * original count.
     */
    private fun getWordCntAndCheckIsChinese(
        wordCnt: Int,
        transWordCnt: Int,
        isChapterOriginChinese: Boolean,
        playTranslation: Boolean?,
    ): Pair<Int, Boolean> {
        return when (playTranslation) {
            null -> wordCnt to isChapterOriginChinese
            false -> wordCnt to false
            true -> (if (transWordCnt > 0) transWordCnt else wordCnt) to true
        }
    }

        /**
         * Stores a new speed and, when it affects what is playing, applies it. The TTS-like types
         * (tts, mp, mpList) work in words per second through TTSService and return inside the
         * when. Only the album type reaches the code after it, which works with a plain
         * multiplier.
         */
        internal suspend fun innerSetSpeed(
            type: PlayListType, playListId: String?,
            bookId: String?, mpListType: MpListType?, speed: Float
        ) {
            logger.debug("ReactNativePlayerService", "innerSetSpeed: type=$type, $speed, $playListId, $bookId, $mpListType")

            // album is the album's own speed, or null when there is no playListId or no
            // album-specific speed. The tts, mp and mpList branches and any other type all return,
            // so album is used only for PlayListType.album.
            val album = when (type) {
                PlayListType.album -> playListId?.let { AlbumService.getSpecificSpeed(it) }
                PlayListType.tts, PlayListType.mp, PlayListType.mpList -> {
                    // tts
                    val ttsSpeedDescBySpeed = TTSSettingView.geSpeedDescBySpeed(speed, false)
                    // The second value decides where the new speed is written: under this book and
                    // list type when true, or as the global TTS speed when false.
                    val (ttsSpeed, isBook) = TTSService.getTTSSpeed(bookId, mpListType)
                    val ettsSpeed = ttsSpeedDescBySpeed.ttsWordPerSecond
                    // When the stored speed already equals the converted one, nothing is written
                    // or sent, so repeated identical requests are cheap.
                    if (ettsSpeed != ttsSpeed) {
                        if (isBook) {
                            TTSService.setTTSSpeed(bookId, mpListType, ettsSpeed)
                        } else {
                            TTSService.setTTSSpeed(null, null, ettsSpeed)
                        }
                        onPlayerSpeedChanged(type, playListId, bookId, mpListType, speed)

                        val ctx = AudioPlayService.getGlobalContext()
                        val curAudioIter = ctx?.curAudioIter
                        // Reads the book that is actually playing from the iterator of the
                        // matching kind. If nothing of that kind is playing, the method returns
                        // here: the setting is saved but no running player is touched.
                        val bookIdFromCtx = when (type) {
                            PlayListType.mp, PlayListType.mpList -> (curAudioIter as? MpTtsIterator)?.bookId
                            else -> (curAudioIter as? TTSAudioIterator)?.book?.bookId
                        }

                        val mpListTypeFromCtx = when (type) {
                            PlayListType.mpList -> (curAudioIter as? MpTtsIterator)?.mpListType
                            else -> null
                        }

                        logger.debug("ReactNativePlayerService", "innerSetSpeed: tts playing $bookIdFromCtx $mpListTypeFromCtx")
                        if (bookIdFromCtx.isNullOrEmpty()) {
                            return
                        }
                        // Example: book A uses the global speed and book B is playing. If B also
                        // uses the global speed, the new global speed reaches B. If B has its own
                        // speed, B keeps it. If the change was A's own book speed, B is never
                        // affected.
                        if (bookIdFromCtx != bookId || mpListTypeFromCtx != mpListType) {
                            if (isBook) {
                                return
                            }
                            // This isBook shadows the outer one and describes the playing book,
                            // not the book that was changed.
                            val (temp, isBook) = TTSService.getTTSSpeed(bookIdFromCtx, mpListTypeFromCtx)
                            if (isBook) {
                                return
                            }
                        }

                        // Launches the speed change on the main dispatcher, so innerSetSpeed
                        // returns before the player picks up the new value.
                        loginStatusScope.launch(dispatcher.main) {
                            InnerSetSpeedAction(ettsSpeed, bookIdFromCtx, mpListTypeFromCtx).run()
                        }
                        return
                    } else {
                        // no need to change
                        return
                    }
                }
                else -> return
            }

            // A null album speed always differs from speed, so albums without their own speed
            // reach the global audioPlaySpeed path. That path also returns early when the global
            // value already matches.
            if (album != speed) {
                if (album == null) {
                    if (speed == AccountSettingManager.instance.audioPlaySpeed) {
                        // no need to change
                        return
                    }
                    AccountSettingManager.instance.audioPlaySpeed = speed
                } else {
                    AlbumService.setSpecificSpeed(playListId, speed)
                }

                // The running player is adjusted only while global audio plays and TTS is not
                // playing. If the album being changed is the one playing, the player takes the
                // speed directly. Otherwise the player changes only when neither the playing album
                // nor the changed one has its own speed, meaning both follow the global value.
                if (AudioPlayService.isGlobalPlaying() && !TTSSetting.getInstance().isPlaying) {
                    val curAlbumId = AudioPlayService.getCurrentAudioItem()?.albumId
                    logger.debug("ReactNativePlayerService", "innerSetSpeed: album=$playListId, cur=$curAlbumId, $album")
                    if (curAlbumId == playListId) {
                        // [cur] -> [cur]
                        AudioPlayService.getCurAudioPlayer()?.speed = speed
                        AudioPlayService.getGlobalContext().updateNotification(AudioPlayService.isGlobalPlayingNotPaused())
                        onPlayerSpeedChanged(type, playListId, bookId, null, speed)
                    } else {
                        // [cur] -> [cur, something]
                        val curAudioSpeed =
                            curAlbumId?.let { AlbumService.getSpecificSpeed(it) }
                        if (curAudioSpeed == null && album == null) {
                            AudioPlayService.getCurAudioPlayer()?.speed = speed
                        }
                        AudioPlayService.getGlobalContext().updateNotification(AudioPlayService.isGlobalPlayingNotPaused())
                        onPlayerSpeedChanged(type, playListId, bookId, null, speed)
                    }
                } else {
                    // [None] -> [cur]
                    onPlayerSpeedChanged(type, playListId, bookId, null, speed)
                }
            }
        }

        /**
         * The type, id, book, list type and speed are only logged. The package-level
         * onPlayerSpeedChanged runs in its own coroutine without them.
         */
        private fun onPlayerSpeedChanged(type: PlayListType, playListId: String?,
                                         bookId: String?, mpListType: MpListType?, speed: Float) {
            logger.info("ReactNativePlayerService", "onPlayerSpeedChanged: $type-$playListId, $bookId, $mpListType, $speed")
            loginStatusScope.launch { com.tencent.calvaza.ds.player.onPlayerSpeedChanged() }
        }

        /**
         * Returns null while the player reports a duration below 1, meaning nothing is loaded yet.
         * The percent is elapsed*100/duration: 30000 ms of 120000 ms gives 25.0. The duration and
         * the current wall-clock time are converted with getMillAsSec.
         */
        suspend fun parseTtsListenHistory(
            bookId: String, chapter: Chapter,
            player: TTSBookPlayer,
        ): RnTtsListenHistoryResp? {
            val duration = player.getDuration()
            if (duration < 1) return null
            val el = player.elapsed

            // Reads the book-level or global TTS speed with no list type, so list-specific speeds
            // are never used here.
            val ttsWordPerSecond = TTSService.getTTSSpeed(bookId, null).first

            val isChineseBook = !chapter.isNotChinese
            val (wordCnt, isInOriChapter) = getWordCntAndCheckIsChinese(
                chapter.wordCount, chapter.transWordCount, isChineseBook, player.playTranslation
            )

            return RnTtsListenHistoryResp(
                chapter.chapterUid,
                el * 100.0 / duration,
                getMillAsSec(duration.toLong()),
                getMillAsSec(System.currentTimeMillis()),
                player.chapterPos,
                wordCnt,
                isInOriChapter,
                player.playTranslation,
                ttsWordPerSecond
            )
        }

        /**
         * Re-applies the wave filter on the global audio context. With no context it only logs. A
         * failure inside waveFilter is logged and not rethrown, so callers never see it.
         */
        internal suspend fun updateWaveFilter() {
            val ctx = AudioPlayService.getGlobalContext()
            if (ctx == null) {
                logger.info("ReactNativePlayerService", "updateWaveFilter: no context")
                return
            }

            try {
                ctx.waveFilter()
            } catch (e: Throwable) {
                logger.warn("ReactNativePlayerService", "updateWaveFilter: failed", e)
            }
        }

        /**
         * Blocks the calling thread until the suspend version finishes, running it with
         * loginStatusScope's coroutine context.
         */
        fun blockingSetGlobalButtonShow(open: Boolean) {
            runBlocking(loginStatusScope.coroutineContext) {
                com.tencent.calvaza.ds.player.blockingSetGlobalButtonShow(open)
            }
        }

        /**
         * Drops the provisional position kept for this book; removing a missing key does nothing.
         */
        fun cancelBookProvisionalProgress(bookId: String) {
            logger.debug("ReactNativePlayerService", "cancelBookProvisionalProgress: $bookId")
            provisionalProgressMap.remove(bookId)
        }

  /**
   * Runs one front-end command from the registered table. checkStatus skips throttling and leaves
   * lastCommandRef unchanged. Example: pause at t=1000 runs; pause at t=1400 has diff 400 < 650
   * and is dropped without updating the stamp; pause at t=1700 has diff 700 and runs.
   */
  suspend fun executeCommand(command: RnPlayerCommand) {
    logger.info(
      "ReactNativePlayerService",
      "executeCommand: $command"
    )
    val lastCommand = lastCommandRef.get()
    val executor = commands[command.command]
    if (executor == null) {
      logger.warn(
        "ReactNativePlayerService",
        "executeCommand: not support ${command.command} now"
      )
      return
    }
    if (command.command == RnPlayerCommandType.checkStatus) {
      executor(command)
      return
    }
    val now = SystemClock.elapsedRealtime()
    // With no earlier command, diff is the whole time since boot, so the first command is never
    // throttled or delayed.
    val diff = now - (lastCommand?.second ?: 0L)
    // The same command repeated within 650 ms is dropped.
    if (lastCommand?.first == command.command && diff < 650L) {
      logger.debug(
        "ReactNativePlayerService",
        "executeCommand: too often, just ignored ${lastCommand.first}"
      )
      return
    }
    // The stamp is stored before any delay and before the executor runs, so a repeat that arrives
    // while a resume is waiting is measured from this moment.
    lastCommandRef.set(Pair(command.command, now))
    // A resume right after a wave filter change waits until 900 ms have passed, at least 200 ms.
    if (lastCommand?.first == RnPlayerCommandType.changeWavefilter &&
      command.command == RnPlayerCommandType.resume &&
      diff < 900L
    ) {
      logger.debug(
        "ReactNativePlayerService",
        "executeCommand: change wave filter delay"
      )
      // Example: a wave filter change at t=0 and a resume at t=300 give diff 300 and a delay of
      // max(200, 600) = 600 ms. A resume at t=800 waits max(200, 100) = 200 ms.
      val delayMs = max(200L, 900 - diff)
      delay(delayMs)
    }
    executor(command)
  }

  /**
   * Uses the album's own speed only when an album id is given and a speed is stored for it;
   * otherwise the account-wide audio speed applies. The lookup blocks the caller.
   */
  fun getAlbumSpeed(albumId: String?): Double {
    val speed = albumId?.let { AlbumService.blockingGetSpecificSpeed(it) }
    val finalSpeed = if (albumId != null && speed != null) {
      speed
    } else {
      AccountSettingManager.getInstance().audioPlaySpeed
    }
    return finalSpeed.toDouble()
  }

  override fun getAudioId(): String {
    logger.info(
      "ReactNativePlayerService",
      "getAudioId: $curAudioId"
    )
    return curAudioId
  }

    /**
     * Builds what the front end shows for a book: its albums, voices and the item to select. The
     * id is checked first for a list type. A list gets a review selection with no albums; an
     * ordinary book gets an album track, a TTS chapter or a review selection.
     */
    suspend fun getBookAlbumsInfo(
        bookId: String,
        forceTts: Boolean,
    ): RnBookAlbums {
        logger.info("ReactNativePlayerService", "getBookAlbumsInfo: $bookId $forceTts")
        // A non-null result means the id names a list rather than a book; the list is synced
        // before anything is read from it.
        val mpListType = bookId.parseMpListType()
        val bookInfo = if (mpListType != null) {
            MpService.syncMpList(mpListType)
            val progress = AudioService.getRecordProgress(bookId)
            // The review to select comes from a list iterator playing this same list, else the
            // recorded review if the list still contains it, else the list's first review. It
            // stays null when the list is empty.
            val prevReviewId =
                (AudioPlayService.getGlobalContext()?.curAudioIter as? MpTtsIterator)?.let { iterator ->
                    if (iterator.mpListType == mpListType) {
                        iterator.curReviewId
                    } else {
                        null
                    }
                } ?: progress?.let { record ->
                    MpService.getMpList(mpListType).getList().find { m ->
                        m.reviewId == record.reviewId
                    }?.reviewId
                } ?: MpService.getMpListFirstReviewId(mpListType)
            // A failed remote fetch is logged and the review is rebuilt from the list entry
            // instead. first is null when neither source finds it, and then no review id or
            // content is selected below.
            val first = if (prevReviewId != null) {
                try {
                    MpService.getOrSyncMpReview(prevReviewId)
                } catch (e: Throwable) {
                    logger.warn("ReactNativePlayerService", "getBookAlbumsInfo: failed", e)
                    null
                } ?: MpService.getMpList(mpListType).getList().find { m ->
                    m.reviewId == prevReviewId
                }?.asReviewMpContent()
            } else {
                null
            }
            // Voices come from the book the review belongs to and are also stored for the list.
            // With no owning book or an empty result, the default voices are used, so
            // getChooseVoice never sees an empty pool.
            val voices = first?.belongBookId?.let {
                AlbumService.getOrSyncBookVoices(it).also { _ ->
                    MpService.updateMpListTTSVoices(mpListType, it)
                }
            }.orEmpty().ifEmpty { getDefVoices() }
            // Passing true skips the per-book voice lookup, so a list always starts from the
            // global voice.
            val voice = getChooseVoice(bookId, true, voices)
            val selectedItem = RnBookSelectedPlayItem(
                PlayListType.mpList,
                voice.model,
                RnBookPlayItem(
                    null,
                    null,
                    first?.mpInfo,
                    if (first != null) {
                        prevReviewId
                    } else {
                        null
                    },
                ),
            )
            // A list has no albums and no title, tips or jump type. Book info is filled only when
            // the selected review belongs to a book.
            RnBookAlbums(
                bookInfo = first?.belongBookId?.let {
                    ReadBookService.getOrSyncBookInfo(it)
                },
                albums = emptyList(),
                ttsVoices = voices.map {
                    KotlinxSerializer.defaultJson.encodeToJsonElement(it).jsonObject
                },
                selected = selectedItem,
                showTitle = "",
                showTips = "",
                jumpType = null,
            )
        } else {
            // A failed album sync is only logged, and the code goes on with whatever album data is
            // stored locally.
            try {
                AlbumService.syncBookAlbums(bookId)
            } catch (e: Throwable) {
                logger.warn("ReactNativePlayerService", "getBookAlbumsInfo: sync failed", e)
            }
            val localData = AlbumService.getLocalBookAlbumIdsWithVoice(bookId)
            // The !! throws when no book info comes back, so the whole call fails for a book that
            // cannot be loaded.
            val bookJson = ReadBookService.getOrSyncBookInfo(bookId)!!
            val bookInfo = bookJson.let {
                KotlinxSerializer.defaultJson.decodeFromJsonElement<BookInfo>(it)
            }
            // serviceVoice keeps the raw JSON that is sent back unchanged, while localVoices holds
            // the same list decoded for choosing a voice. Both fall back to the defaults when
            // empty.
            var selectedAlbum = localData?.albumId
            var serviceVoice = localData?.ttsVoices ?: emptyList()
            if (serviceVoice.isEmpty()) {
                serviceVoice = defaultTtsVoices()
            }
            var localVoices = localData?.ttsVoices?.map {
                KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(it)
            } ?: emptyList()
            if (localVoices.isEmpty()) {
                localVoices = getDefVoices()
            }
            val bookCount = ReadBookService.getChaptersCountForPlayerList(bookId)
            val hasBook = bookCount >= 1
            // && binds tighter than ||. The album is dropped when there is none, or when TTS is
            // forced and the book has at least one chapter and does not hide TTS. forceTts on a
            // book with zero chapters keeps the album.
            if (selectedAlbum.isNullOrEmpty() || forceTts && hasBook && !bookInfo.shouldHideTTS) {
                // 无专辑，默认tts
                selectedAlbum = null
            }

            // With an album selected, the item is an album track and no voice is chosen. Otherwise
            // a voice is chosen and the item becomes either a TTS chapter or a review.
            val selectedItem: RnBookSelectedPlayItem = if (selectedAlbum != null) {
                // Prefer the locally stored track, else the album's first track
                val trackId = localData?.trackId.takeUnless { it.isNullOrEmpty() }
                    ?: AlbumService.getOrSyncAlbumInfo(selectedAlbum).firstTrackId
                val selectedItem = RnBookSelectedPlayItem(
                    playListType = PlayListType.album,
                    playListId = selectedAlbum,
                    playItem = RnBookPlayItem(
                        AlbumService.getOrSyncTrackInfoByJson(trackId),
                        null,
                        null,
                        null,
                    ),
                )
                selectedItem
            } else {
                val voice =
                    getChooseVoice(bookInfo.bookId, bookInfo.isMp(), localVoices)
                logger.debug(
                    "ReactNativePlayerService",
                    "getBookAlbumsInfo: $bookId ${bookInfo.isMp()} $voice"
                )
                val prevAudio = AudioPlayService.getGlobalContext()
                if (!bookInfo.isMp()) {
                    // Progress sync gets at most 5000 ms. A timeout or error is logged and becomes
                    // false, and the result is only used in the debug log below.
                    val update = try {
                        withTimeout(5000L) {
                            ReadBookService.syncReadProgress(bookId)
                        }
                    } catch (e: Throwable) {
                        logger.warn(
                            "ReactNativePlayerService",
                            "getBookAlbumsInfo: sync progress failed $bookId",
                            e
                        )
                        false
                    }
                    // A chapter of this book that is currently playing wins over the read record
                    val playingChapter = prevAudio?.let { context ->
                        val chapter = context.curAudioItem?.chapter
                        if (chapter != null && chapter.bookId == bookId) {
                            context.curAudioPlayer?.let { player ->
                                logger.info(
                                    "ReactNativePlayerService",
                                    "getBookAlbumsInfo: $bookId playing chapter=${chapter.chapterUid} state=${player.state}"
                                )
                                if (player.state != AudioPlayState.Stop) {
                                    with(ReadBookService) { chapter.asInfo }
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                    }
                    // Without a playing chapter, the read record's chapter is fetched. A fetch
                    // error is logged and leaves the record null, so the first chapter is used.
                    val record = playingChapter ?: ReadBookService.getBookReadRecord(bookId)?.let { readRecord ->
                        logger.info(
                            "ReactNativePlayerService",
                            "getReadChapter: use read $bookId, c=${readRecord.chapterUid}, pos=${readRecord.chapterOffset}"
                        )
                        try {
                            ReadBookService.getOrSyncChapter(bookId, readRecord.chapterUid)
                        } catch (e: Throwable) {
                            logger.warn("ReactNativePlayerService", "getReadChapter: get chapter failed", e)
                            null
                        }?.let { with(ReadBookService) { it.asInfo } }
                    }
                    val firstChapter = getFirstChapterInfo(bookId)
                    logger.debug(
                        "ReactNativePlayerService",
                        "getBookAlbumsInfo: $bookId model=${voice.model} record=$record, first=$firstChapter, u=$update"
                    )
                    // A recorded chapter that sits before the first chapter left after filtering
                    // is replaced by it. For example, a record at chapterIdx 2 with the first kept
                    // chapter at 5 selects chapter 5.
                    val chapterInfo = if (record != null) {
                        if (record.chapterIdx < firstChapter.chapterIdx) firstChapter else record
                    } else {
                        firstChapter
                    }
                    RnBookSelectedPlayItem(
                        playListType = PlayListType.tts,
                        playListId = voice.model,
                        playItem = RnBookPlayItem(
                            null,
                            KotlinxSerializer.defaultJson.encodeToJsonElement(chapterInfo).jsonObject,
                            null,
                            null,
                        ),
                    )
                } else {
                    // For list-type books the selected review comes from the current player or the
                    // book's first review. A failed info fetch leaves first null, and the item
                    // then carries only the review id.
                    val prevReviewId = getCurrentPlayingOrFirstMpReviewId(bookId)
                    val first = if (prevReviewId != null) {
                        try {
                            MpService.getOrSyncMpInfo(prevReviewId)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                    val selectedItem = if (first == null) {
                        RnBookSelectedPlayItem(
                            playListType = PlayListType.mp,
                            playListId = voice.model,
                            playItem = RnBookPlayItem(
                                null,
                                null,
                                null,
                                prevReviewId
                            )
                        )
                    } else {
                        RnBookSelectedPlayItem(
                            playListType = PlayListType.mp,
                            playListId = voice.model,
                            playItem = RnBookPlayItem(
                                null,
                                null,
                                first,
                                prevReviewId
                            )
                        )
                    }
                    selectedItem
                }
            }
            logger.info(
                "ReactNativePlayerService",
                "getBookAlbumsInfo: $bookId $forceTts item=$selectedItem, cnt=$bookCount"
            )
            // When the book has chapters, the book JSON is sent with chapterSize set to that
            // count. Album ids are resolved one by one in order, and those that resolve to null
            // are dropped.
            RnBookAlbums(
                bookInfo = if (bookCount > 0) {
                    bookJson.simplePatchMap(SingleMap("chapterSize", JsonPrimitive(bookCount)))
                } else bookJson,
                albums = localData?.let { data ->
                    data.albums.asFlow()
                        .map { AlbumService.getOrSyncAlbumInfoByJson(it) }
                        .filterNotNull()
                        .toList()
                } ?: emptyList(),
                ttsVoices = serviceVoice,
                selected = selectedItem,
                showTitle = localData?.showTitle ?: "",
                showTips = localData?.showTips ?: "",
                jumpType = localData?.jumpType
            )
        }
        return bookInfo
    }

    /**
     * Blocks the caller to read the stored speed, then converts words per second into the front
     * end's multiplier.
     */
    fun getBookTTSSpeed(bookId: String?, mpListType: MpListType?): Double {
        val speed = TTSService.blockingGetTTSSpeed(bookId, mpListType).first
        return speed.ttsSpeedAsCommonSpeed
    }

    /**
     * Snapshots playback for the front end. It returns early with a stop status when there is no
     * context, no current item, or a stop while generation is in progress; only the no-context
     * case also reports lyricsSwitch. After that the iterator kind decides between a TTS chapter,
     * a review or an album track.
     */
    suspend fun getCurrentPlayStatus(isForceStop: Boolean = false): RnGetPlayStatusResult {
        val highEffect = AudioService.isWaveFilterOpen()
        val skipInterlude = AudioService.isSkipOpen()
        val context = AudioPlayService.getGlobalContext()
        if (context == null) {
            getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: no context")
            return RnGetPlayStatusResult(
                playListId = null,
                playListType = null,
                status = RnPlayerStatus.stop,
                bookId = null,
                trackId = null,
                chapterUid = null,
                reviewId = null,
                waveFilter = highEffect,
                isSkip = skipInterlude,
                lyricsSwitch = AccountSettingManager.getInstance().showAlbumLyric
            )
        }
        val item = context.curAudioItem
        if (item == null) {
            getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: no current audio item")
            return RnGetPlayStatusResult(
                playListId = null,
                playListType = null,
                status = RnPlayerStatus.stop,
                bookId = null,
                trackId = null,
                chapterUid = null,
                reviewId = null,
                waveFilter = highEffect,
                isSkip = skipInterlude,
            )
        }
        val player = context.curAudioPlayer
        val dur = item.duration.getMillAsSec()
        val bookId = item.bookId
        val iter = context.curAudioIter
        val isGeneration = context.isGenerationPlayAction
        // isForceStop wins over the real state. Any state other than Playing, Paused or Loading
        // reports as stop.
        val status = when {
            isForceStop -> RnPlayerStatus.stop
            else -> when (context.getPlayState(item.audioId)) {
                AudioPlayState.Playing -> RnPlayerStatus.playing
                AudioPlayState.Paused -> RnPlayerStatus.pause
                AudioPlayState.Loading -> RnPlayerStatus.loading
                else -> RnPlayerStatus.stop
            }
        }
        if (status == RnPlayerStatus.stop && isGeneration) {
            getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: is generating")
            return RnGetPlayStatusResult(
                playListId = null,
                playListType = null,
                status = RnPlayerStatus.stop,
                bookId = null,
                trackId = null,
                chapterUid = null,
                reviewId = null,
                waveFilter = highEffect,
                isSkip = skipInterlude,
            )
        }
        // A var because the review branch replaces it with a position derived from characters
        // while playing.
        var position = context.getAudioElapsed(item.audioId).getMillAsSec()
        val chapter = item.chapter
        val trackId: String?
        val albumId: String?
        val reviewId = if (iter is TTSAudioIterator && chapter != null) null else item.reviewId
        when {
            iter is TTSAudioIterator && chapter != null -> {
                val pos = (player as? TTSPlayer)?.chapterPos ?: -1
                val speed = TTSService.getTTSSpeed(bookId, null).first
                val isChinese = !chapter.isNotChinese
                // Prefers the book player's own positive duration. Otherwise it estimates one from
                // the chapter's word counts, speed and translation mode through getTtsDuration.
                val dur0 = (player as? TTSBookPlayer)?.let {
                    val duration = it.getDuration()
                    if (duration > 0) {
                        duration.toLong()
                    } else {
                        null
                    }
                } ?: getTtsDuration(chapter.wordCount, chapter.transWordCount, isChinese, speed, iter.playTranslation)
                val duration = dur0.getMillAsSec()
                if (duration == 0L) {
                    getLogger().warn("ReactNativePlayerService", "getCurrentPlayStatus: wrong dur")
                }
                val voiceModel = TTSSetting.getInstance().ttsVoice.model
                getLogger().debug(
                    "ReactNativePlayerService",
                    "getCurrentPlayStatus: $bookId-${iter.chapter?.chapterUid} $position/$duration ${player?.javaClass?.simpleName}"
                )

                // duration is coerced so it never falls below elapse: elapsed 130 s against an
                // estimated 120 s reports 130. chapterUid is null and chapterPos is -1 once
                // stopped.
                return RnGetPlayStatusResult(
                    // 音频类型
                    playListType = PlayListType.tts,
                    //音色id
                    playListId = voiceModel,

                    // status
                    //高音质
                    waveFilter = highEffect,
                    //跳过片头片尾
                    isSkip = skipInterlude,
                    //状态
                    status = status,

                    //tts书籍
                    bookId = bookId,
                    trackId = null,
                    //tts章节信息
                    chapterUid = if (status == RnPlayerStatus.stop) null else chapter.chapterUid,
                    reviewId = null,

                    // 当前进度
                    elapse = position,
                    //当前音频长度
                    duration = duration.coerceAtLeast(position),
                    //给前端对应的速度
                    speed = speed.ttsSpeedAsCommonSpeed,
                    //当前播放的段落
                    chapterPos = if (status == RnPlayerStatus.stop) -1 else pos,

                    //是否播放翻译
                    playTranslation = iter.playTranslation,

                    realElapse = position,
                    realDuration = position.coerceAtLeast(duration),
                )
            }

            iter is MpTtsIterator && reviewId != null -> {
                val pos = (player as? TTSPlayer)?.chapterPos ?: -1
                val speed = TTSService.getTTSSpeed(iter.bookId, iter.mpListType).first
                // The review length is the item's contentLength when positive, else the text
                // length from MpService, else 0. A zero length gives duration 0, which the
                // coercion below raises to the position.
                val total = if (item.contentLength > 0) item.contentLength else {
                    MpService.getMpTexts(reviewId)?.getTextLength()
                } ?: 0
                val dur = total.worldToTime(speed, false).getMillAsSec()
                val voiceModel = TTSSetting.getInstance().ttsVoice.model
                // While playing with a known position, elapse is recomputed from the character
                // position so it matches duration, which was also derived from characters.
                if (status == RnPlayerStatus.playing && pos > -1) {
                    position = pos.worldToTime(speed, chapter.isNotChinese).getMillAsSec()
                }


                // A null list type means a single review (mp); any list type reports as mpList.
                val mpAudioType = when (iter.mpListType) {
                    null -> PlayListType.mp
                    else -> PlayListType.mpList
                }

                return RnGetPlayStatusResult(
                    // 音频类型
                    playListType = mpAudioType,
                    //音色id
                    playListId = voiceModel,

                    // status
                    //高音质
                    waveFilter = highEffect,
                    //跳过片头片尾
                    isSkip = skipInterlude,
                    //状态
                    status = status,

                    //tts书籍
                    bookId = bookId,
                    trackId = null,
                    chapterUid = null,
                    //mp id
                    reviewId = reviewId,

                    // 当前进度
                    elapse = position,
                    //当前音频长度
                    duration = dur.coerceAtLeast(position),
                    //给前端对应的速度
                    speed = speed.ttsSpeedAsCommonSpeed,
                    //当前播放的段落
                    chapterPos = if (status == RnPlayerStatus.stop) -1 else pos,

                    mpListType = iter.mpListType,
                    realElapse = position,
                    realDuration = position.coerceAtLeast(dur),
                )
            }

            else -> {
                // An album status needs both ids. Without them, a result with the album type, no
                // playListId and a fixed speed of 1.0 is returned.
                albumId = item.albumId
                trackId = item.trackId
                if (trackId != null && albumId != null) {
                    return RnGetPlayStatusResult(
                        // 音频类型
                        playListType = PlayListType.album,
                        //音色id
                        playListId = albumId,

                        // status
                        //高音质
                        waveFilter = highEffect,
                        //跳过片头片尾
                        isSkip = skipInterlude,
                        //状态
                        status = status,

                        bookId = bookId,
                        //trackId
                        trackId = if (status == RnPlayerStatus.stop) null else trackId,
                        chapterUid = null,
                        reviewId = null,

                        // 当前进度
                        elapse = position,
                        //当前音频长度
                        duration = dur,
                        //给前端对应的速度
                        speed = getAlbumSpeed(albumId),

                        realElapse = position,
                        realDuration = dur,
                    )
                } else {
                    getLogger().info("ReactNativePlayerService", "getCurrentPlayStatus: failed get trackId $trackId or albumId $albumId")
                    return RnGetPlayStatusResult(
                        playListId = null,
                        // 音频类型
                        playListType = PlayListType.album,

                        // status
                        //高音质
                        waveFilter = highEffect,
                        //跳过片头片尾
                        isSkip = skipInterlude,
                        //状态
                        status = status,
                        bookId = bookId,
                        trackId = null,
                        chapterUid = null,
                        reviewId = null,
                        elapse = position,
                        duration = dur,
                        speed = 1.0,
                    )
                }
            }
        }
    }

    /**
     * Finds the item to offer for resuming. A local progress record wins, and its kind is decided
     * by which id it holds. When a record exists without any id, null is returned and the global
     * button data is never consulted. The button data falls back to album, review or TTS history,
     * in that order.
     */
    suspend fun getLastPlayItemWithProgress(): PlayItemWithProgress? {
        // 优先使用最近一次的本地播放记录，没有时再用 AudioGlobalButtonData。
        AudioService.getLastRecordProgress()?.let {
            it.second.trackId?.let { trackId ->
                return TrackPlayItemWithProgress(
                    TrackPlayItem(
                        it.first, trackId
                    ),
                    AudioPlayProgress(it.second.elapsed, it.second.duration)
                )
            }

            // The cached TTS history's position and language flag are preferred. Otherwise the
            // record's position is used and the language comes from the chapter's isNotChinese.
            it.second.chapterUid?.let { chapterUid ->
                val history = getTtsListenHistory(it.first)
                return ChapterPlayItemWithProgress(
                    ChapterPlayItem(it.first, chapterUid),
                    TTSPlayProgress(
                        history?.chapterPos ?: it.second.chapterPos,
                        it.second.wordCount,
                        history?.isChinese
                            ?: !ReadBookService.getChapter(
                                it.first,
                                chapterUid
                            ).isNotChinese
                    )
                )
            }

            val reviewId = it.second.reviewId ?: return null
            val progress = TTSPlayProgress(it.second.chapterPos, it.second.wordCount, true)
            val playItem = if (it.second.mpListType == null) {
                ReviewPlayItem(it.first, reviewId, null)
            } else {
                // A review inside a list needs the record's bookId; without one the method returns
                // null.
                val bookId = it.second.bookId ?: return null
                ReviewPlayItem(bookId, reviewId, it.second.mpListType)
            }
            return ReviewPlayItemWithProgress(playItem, progress)
        }

        val accountSettingManager = AccountSettingManager.getInstance()
        accountSettingManager.audioGlobalButtonData?.let {
            return when {
                // An album entry needs a track id and a stored track record; missing either gives
                // null.
                it.albumId.isNotEmpty() -> {
                    if (it.trackId.isEmpty()) {
                        return null
                    }
                    AlbumService.getTrackRecord(it.trackId)?.let { record ->
                        TrackPlayItemWithProgress(
                            TrackPlayItem(it.albumId, it.trackId),
                            AudioPlayProgress(record.elapsed, record.duration)
                        )
                    } ?: return null
                }
                it.bookId.isEmpty() -> return null
                it.isMp -> {
                    if (it.reviewId.isEmpty()) {
                        return null
                    }
                    // A KV record with no content length counts as no progress, which makes the
                    // whole method return null.
                    KVPlayRecord(it.bookId, it.reviewId).let { kvPlayRecord ->
                        if (kvPlayRecord.contentLength <= 0) {
                            null
                        } else {
                            ReviewPlayItemWithProgress(
                                ReviewPlayItem(
                                    it.bookId,
                                    it.reviewId,
                                    null
                                ),
                                TTSPlayProgress(
                                    kvPlayRecord.posInChar,
                                    kvPlayRecord.contentLength,
                                    true
                                )
                            )
                        }
                    }
                }
                else -> ReactNativePlayerService.getTtsListenHistory(it.bookId)?.let { history ->
                    // 有专辑播，走不到这
                    ChapterPlayItemWithProgress(
                        ChapterPlayItem(
                            it.bookId,
                            history.chapterUid
                        ),
                        TTSPlayProgress(
                            history.chapterPos,
                            history.wordCount,
                            history.isChinese
                        )
                    )
                }
            } ?: return null
        }
        return null
    }

    /**
     * Resolves a review's listen progress from the KV play record, then the local progress record,
     * then an estimate from the text. The method throws DataSourceException when neither the
     * argument nor the book yields a review id.
     */
    suspend fun getMpListenHistory(
        bookId: String, reviewId: String?, mpListType: MpListType?
    ): RnMpListenHistoryResp? {
        val realReviewId = reviewId?.takeIf { it.isNotEmpty() } ?: getCurrentPlayingOrFirstMpReviewId(bookId) ?: throw DataSourceException(
            10007,
            "no mp review in this book $bookId"
        )

        val reviewPlayRecord = KVPlayRecord(bookId, realReviewId)
        logger.debug(
            TAG,
            "getMpListenHistory: $bookId-${reviewId} ${reviewPlayRecord.posInChar} / ${reviewPlayRecord.contentLength}"
        )
        val speed = TTSService.getTTSSpeed(bookId, mpListType).first

        // KV 里没有有效进度时，回退到本地的播放记录
        val localLastListenRecord = if (reviewPlayRecord.progress == 0f || reviewPlayRecord.posInChar == -1) {
            AudioService.getRecordProgress(bookId)
        } else {
            null
        }

        // The local record is used only for the same review with a positive word count. progress
        // is the ratio of the two worldToTime values times 100, truncated to an Int, and duration
        // is converted from milliseconds to seconds.
        if (localLastListenRecord != null && localLastListenRecord.reviewId == realReviewId && localLastListenRecord.wordCount > 0) {
            val time = worldToTime(localLastListenRecord.chapterPos, speed, isEnglish = false).toLong()
            val duration = worldToTime(localLastListenRecord.wordCount, speed, isEnglish = false).toLong()
            return RnMpListenHistoryResp(
                reviewId = realReviewId,
                progress = (time * 100 / duration).toInt(),
                duration = duration / 1000,
                lastPlayTime = 0L,
                chapterPos = localLastListenRecord.chapterPos
            )
        }

        val elapsed = if (reviewPlayRecord.posInChar <= 0) {
            0L
        } else {
            worldToTime(reviewPlayRecord.posInChar, speed, isEnglish = false).toLong()
        }
        // Without a content length, the total comes from elapsed/progress. For example, elapsed
        // 30000 and progress 0.25 give 120000. It is 0 when either value is non-positive.
        val duration = if (reviewPlayRecord.contentLength > 0) {
            worldToTime(reviewPlayRecord.contentLength, speed, isEnglish = false).toLong()
        } else {
            if (reviewPlayRecord.progress <= 0 || elapsed == 0L) 0L else (elapsed / reviewPlayRecord.progress).toLong()
        }
        // Only a positive duration produces a real percentage here; the auto-close manager
        // receives both values in seconds.
        if (duration > 0) {
            val elapsedInSeconds = elapsed / 1000
            val durationInSeconds = duration / 1000
            TtsAutoCloseManager.updateRecordHistory(bookId, elapsedInSeconds, durationInSeconds)
            return RnMpListenHistoryResp(
                reviewId = realReviewId,
                progress = (elapsed.toDouble() / duration * 100).toInt(),
                duration = durationInSeconds,
                lastPlayTime = 0L,
                chapterPos = reviewPlayRecord.posInChar
            )
        }

        // The last resort loads the review text and estimates the duration from its total
        // character count. The !! throws when no content loads, and the reported progress is 0.
        val loader = MpContentLoader(MpTTSAudioKey(bookId, realReviewId))

        // 没有可用的时长时，按正文字数估算
        val duration2 =
            loader.loadTtsContent()!!.sumOf { it.text.length }.let { wordCnt ->
                worldToTime(wordCnt, speed, isEnglish = false).toLong()
            }
        val duration2Second = duration2 / 1000
        TtsAutoCloseManager.updateRecordHistory(bookId, elapsed, duration2Second)
        return RnMpListenHistoryResp(realReviewId, 0, duration2Second, 0L, 0)
    }

    /**
     * Converts the played word count into milliseconds, treating the text as English when
     * getWordCntAndCheckIsChinese reports it as not Chinese.
     */
    fun getTtsDuration(
        wordCnt: Int,
        transWordCnt: Int,
        isChapterOriginChinese: Boolean,
        speed: Int,
        playTranslation: Boolean?
    ): Long {
        val (realWordCnt, isChinese) = getWordCntAndCheckIsChinese(
            wordCnt, transWordCnt, isChapterOriginChinese, playTranslation
        )
        return worldToTime(
            realWordCnt,
            speed,
            isEnglish = !isChinese
        ).toLong()
    }

    /**
     * In translation mode, pos counts through both texts. Equal counts halve it: wordCnt 1000,
     * transWordCnt 0, pos 800 gives 400 words. Otherwise pos is scaled by one text's share:
     * wordCnt 1000, transWordCnt 1500, translation on, pos 1000 gives 1000*1500/2500 = 600.
     */
    fun getTtsElapsed(
        pos: Int,
        wordCnt: Int,
        transWordCnt: Int,
        isChapterOriginChinese: Boolean,
        speed: Int,
        playTranslation: Boolean?
    ): Long {
        return (when (playTranslation) {
            null -> worldToTime(pos, speed, isEnglish = !isChapterOriginChinese)
            else -> {
                val realTransWordCnt = if (transWordCnt > 0) transWordCnt else wordCnt

                if (realTransWordCnt == wordCnt) {
                    worldToTime(pos / 2, speed, isEnglish = !playTranslation)
                } else {
                    worldToTime(
                        (if (playTranslation) pos * transWordCnt else pos * wordCnt) / (transWordCnt + wordCnt),
                        speed,
                        isEnglish = !playTranslation
                    )
                }
            }
        }).toLong()
    }

    /**
     * Runs the package-level history lookup in loginStatusScope through the task cache keyed by
     * bookId.
     */
    suspend fun getTtsListenHistory(bookId: String): RnTtsListenHistoryResp? {
        return getTtsListenHistoryTaskCache.execute(
            bookId, loginStatusScope, { com.tencent.calvaza.ds.player.getTtsListenHistory(it) }
        )
    }

    /**
     * Reports (chapterUid, html offset) only while TTS plays this book, the current item's chapter
     * is the indexed chapter, and the player is a book player. The player's text position goes
     * through txt2html, the reverse of the html2txt step in getReadChapterInProgress.
     */
    fun getTtsPlayingPos(bookId: String, chapterIndex: ChapterIndexInterface?): Pair<Int, Int>? {
        chapterIndex ?: return null
        if (!TTSPlay.isPlayTTS(bookId)) {
            return null
        }
        val audioReference = AudioPlayService.getCurrentAudioItem() ?: return null
        val ttsAudioReference =
            audioReference.chapter ?: return null
        if (ttsAudioReference.chapterUid != chapterIndex.id) {
            return null
        }
        val curPlayer = AudioPlayService.getGlobalContext()?.curAudioPlayer ?: return null
        if (curPlayer is TTSBookPlayer) {
            return Pair(
                ttsAudioReference.chapterUid,
                chapterIndex.txt2html(curPlayer.chapterPos)
            )
        } else {
            return null
        }
    }

    // 将 TTS 语速转换成通用的倍速
    val Int.ttsSpeedAsCommonSpeed: Double
        get() = TTSSettingView.geSpeedDescBySpeed(this.toFloat(), true).lectureSpeed.toDouble()

    /** Function form of ttsSpeedAsCommonSpeed, for callers outside this object. */
    @JvmName("ttsSpeedAsCommonSpeedOf")
    fun getTtsSpeedAsCommonSpeed(speed: Int): Double = speed.ttsSpeedAsCommonSpeed

    /**
     * A named voice from the list's voice set wins when a list type is given. Otherwise the book's
     * voices are used; a sync failure or an empty result falls back to the defaults. A name with
     * no match takes the first voice, and no name leaves the choice to getChooseVoice.
     */
    suspend fun getVoice(
        bookId: String,
        voiceName: String?,
        isMp: Boolean,
        mpListType: MpListType?
    ): TTSVoice {
        if (mpListType!=null&&voiceName!=null){
            val voice=MpService.getMpListTTSVoices(mpListType)?.firstOrNull { it.model==voiceName}
            if (voice!=null){
                return voice
            }
        }
        val voices = try {
            AlbumService.getOrSyncBookVoices(bookId)
        } catch (err: Throwable) {
            logger.warn("ReactNativePlayerService", "getVoice: $bookId sync voices failed", err)
            emptyList()
        }
        val finalVoices = if (voices.isEmpty()) {
            getDefVoices()
        } else {
            voices
        }
        if (voiceName != null) {
            return finalVoices.firstOrNull { it.model == voiceName } ?: finalVoices.first()
        }
        return getChooseVoice(bookId, isMp, finalVoices)
    }

    /**
     * True only when the TTS record is for this chapter, has a non-zero word count and its
     * position has reached it. wordCount 3000 with position 3000 gives true, and wordCount 0
     * always gives false.
     */
    fun isCurrentChapterPlayEnd(bookId: String, chapterUid: Int): Boolean {
        val ttsProgress = ReadBookService.getBookRecordProgress(bookId)?.ttsProgress ?: return false
        return ttsProgress.chapterUid == chapterUid && ttsProgress.wordCount != 0 && ttsProgress.chapterPosInChar >= ttsProgress.wordCount
    }

    /**
     * A track with duration 0 and elapsed 0 counts as ended, since 0 >= -1. A missing record
     * counts as not ended.
     */
    suspend fun isCurrentTrackPlayEnd(trackId: String): Boolean {
        val record = AlbumService.getTrackRecord(trackId) ?: return false
        // 距离结尾不超过 1 视作播放结束
        return record.elapsed >= (record.duration - 1L)
    }

    /**
     * wordCount in 1..pos: wordCount 3000 with pos 3500 gives true, pos 2999 gives false, and
     * wordCount 0 always gives false.
     */
    fun isPosBiggerThanChapterLength(bookId: String, chapterUid: Int, pos: Int): Boolean {
        val ttsProgress = ReadBookService.getBookRecordProgress(bookId)?.ttsProgress ?: return false
        return ttsProgress.chapterUid == chapterUid && ttsProgress.wordCount in 1..pos
    }

    /**
     * Shows the home item only when the player bar setting is open and a resumable item actually
     * resolves, which runs the full lookup each time.
     */
    suspend fun isShowLastPlayItemAtHome(): Boolean {
        val isOpen = AudioService.isPlayerBarOpen()
        if (!isOpen) {
            return false
        }
        val playItem = getLastPlayItemWithProgress()
        return playItem != null
    }

    /**
     * A voice may be used when it is not a paid voice, offers a free trial, or the account's
     * member card has a paying benefit.
     */
    fun isVoiceValid(ttsVoice: TTSVoice): Boolean {
        return !ttsVoice.voicePayType || ttsVoice.freeTrial || AccountManager.getInstance().memberCardSummary.isPayingBenefit()
    }

    /**
     * Nothing happens when there is no login-scoped coroutine scope.
     */
    fun jumpLastPlayItem(context: Context) {
        loginStatusScopeNullable?.launch {
            JumpLastPlayItemAction(context).run()
        }
    }


    /**
     * Starts the wave filter listener and the speed setting listener as children of the receiving
     * scope, so both stop when that scope is cancelled.
     */
    fun CoroutineScope.listenWaveFilterChanged() {
        launch {
            WaveFilterListener().run()
        }
        launch {
            SpeedSettingListener().run()
        }
    }

    /**
     * This AudioPlayUi callback only logs the elapsed time, as do onPaused, start and stop below.
     */
    override fun loading(elapsedInMill: Int) {
        logger.info("ReactNativePlayerService", "loading: $elapsedInMill")
    }

    override fun onPaused(elapsedInMill: Int) {
        logger.info("ReactNativePlayerService", "onPaused: $elapsedInMill")
    }

    fun onPlayItemChanged() {
        logger.info("ReactNativePlayerService", "onPlayItemChanged:")
        // Runs the change handling in its own coroutine, so the call returns at once.
        loginStatusScope.launch {
            PlayItemChangedAction().run()
        }
    }

    // 记录 TTS 播放进度
    fun recordBookProvisionalProgressIfNeed(bookId: String, chapterUid: Int, pos: Int) {
        // The newest position replaces any earlier one for the same book.
        logger.debug("ReactNativePlayerService", "recordBookProvisionalProgressIfNeed: $bookId-$chapterUid-$pos")
        provisionalProgressMap[bookId] = chapterUid to pos
    }

    fun refreshLastPlayItemIfNeed() {
        // Like jumpLastPlayItem, this does nothing without a login-scoped coroutine scope.
        loginStatusScopeNullable?.launch {
            com.tencent.calvaza.ds.player.refreshLastPlayItemIfNeed()
        }
    }

    override fun setAudioId(audioId: String?) {
        logger.info("ReactNativePlayerService", "setAudioId: $audioId")
        curAudioId = audioId ?: ""
    }

    /**
     * The list type is kept only for mpList requests and cleared for every other type. The emit
     * completes at once on a StateFlow.
     */
    suspend fun setSpeed(type: PlayListType, playListId: String?, bookId: String?, mpListType: MpListType?, speed: Float, specific: Boolean) {
        val speedSettingData = SpeedSettingData(
            type = type,
            playListId = playListId,
            bookId = bookId,
            mpListType =if (type==PlayListType.mpList) mpListType else null,
            speed,
            specific
        )
        speedSettingFlow.emit(speedSettingData)
    }

    override fun start(elapsedInMill: Int) {
        logger.info("ReactNativePlayerService", "start: $elapsedInMill")
    }

    override fun stop() {
        logger.info("ReactNativePlayerService", "stop")
    }

    suspend fun updateSwitchLyric() {
    }

    override fun getKey(): Int = 1001

    /**
     * When the chapter is not translated, playTranslation is null and never equals the record's
     * Boolean, so the original-position parse below always runs. Otherwise the percent comes from
     * the translated position: translatePos 600 of transCnt 2400 gives 25.0.
     */
    suspend fun parseTtsListenHistory(bookId: String, chapter: Chapter,
                                              lastTTSRecord: LastTTSRecord): RnTtsListenHistoryResp {
        val isTranslate = ReadBookService.isChapterTranslated(bookId, chapter.chapterUid)
        val playTranslation = if (isTranslate == true)
            TTSService.isBookTTSPlayTranslation(WRKotlinService.of<BookService>().getBook(bookId))
        else null
        // 翻译播放设置与记录不一致时，按原文位置重新解析
        if (playTranslation != lastTTSRecord.playTranslation) {
            return parseTtsListenHistory(bookId, chapter, lastTTSRecord.pos, lastTTSRecord.time)
        } else {
            // A count that is still below 1 after refetching also falls back to the
            // original-position parse.
            val transCnt: Int = if (lastTTSRecord.translateCnt < 1 &&
                lastTTSRecord.translatePos > 0
            ) {
                // 记录里没有翻译字数，重新获取章节翻译内容长度
                com.tencent.calvaza.ds.book.BookService.getChapterTranslateContentLength(
                    bookId,
                    chapter.chapterUid
                )?.run { if (playTranslation == true) translateCount else notTranslateCount } ?: 0
            } else lastTTSRecord.translateCnt
            if (transCnt < 1) { // 仍然是0，就按原文位置重新解析
                return parseTtsListenHistory(bookId, chapter, lastTTSRecord.pos, lastTTSRecord.time)
            }
            val speed = TTSService.getTTSSpeed(bookId, null).first

            val realPercent = lastTTSRecord.translatePos * 100.0 / transCnt

            // The duration covers the whole counted text, read as English unless translation
            // playback is on.
            val second = worldToTime(transCnt, speed, playTranslation != true)
            return RnTtsListenHistoryResp(
                chapter.chapterUid,
                realPercent,
                second.getMillAsSec(),
                lastTTSRecord.time,
                lastTTSRecord.pos,
                if(playTranslation == true) chapter.transWordCount else chapter.wordCount,
                playTranslation == true,
                playTranslation == true,
                speed
            )
        }
    }

    /**
     * A stored TTS position in both the original and translated text, with the translation setting
     * in force when it was saved.
     */
    data class LastTTSRecord(
        val chapterUid: Int,
        val pos: Int,
        val time: Long,
        val translatePos: Int,
        val translateCnt: Int,
        val playTranslation: Boolean,
    )

    /**
     * pos is divided by the length it counts through. Translation mode uses
     * transWordCount+wordCount, or wordCount*2 when there is no translation count. Normal mode
     * uses wordCount. For example, pos 1000 with wordCount 2000 in translation mode gives
     * 1000*100/4000 = 25.0. A zero divisor gives 0.0.
     */
    suspend fun parseTtsListenHistory(bookId: String, chapter: Chapter,
                                      pos: Int, lastPlayTimeInSec: Long
                                      ): RnTtsListenHistoryResp {
        val speed = TTSService.getTTSSpeed(bookId, null).first
        val isNonChinese = chapter.isNotChinese
        val isTranslate = ReadBookService.isChapterTranslated(bookId, chapter.chapterUid)
        val playTranslation = if (isTranslate == true)
            TTSService.isBookTTSPlayTranslation(WRKotlinService.of<BookService>().getBook(bookId))
        else null

        val (textlen, isChineseChapter) =   getWordCntAndCheckIsChinese(chapter.wordCount, chapter.transWordCount,
                !isNonChinese, playTranslation)

        val ttsSec = getTtsDuration(chapter.wordCount, chapter.transWordCount,
                !isNonChinese, speed, playTranslation).getMillAsSec()

        val realPercent = pos * 100.0 //可能为0
        val divideCnt = playTranslation?.let { //是翻译模式，就除1还是2
            if(chapter.transWordCount > 0) chapter.transWordCount + chapter.wordCount else chapter.wordCount * 2 }
            ?:chapter.wordCount //正常模式
        val dividePercent   = if(divideCnt > 0) (realPercent / divideCnt) else 0.0 //假如是0字，就传0
        /**
         * The auto-close manager receives the elapsed seconds scaled from the percent: 600 s at
         * 25.0 gives 150.
         */
        TtsAutoCloseManager.updateRecordHistory(bookId, (ttsSec * dividePercent / 100).toLong(), ttsSec)
        return RnTtsListenHistoryResp(
            chapter.chapterUid,
            dividePercent,
            ttsSec,
            lastPlayTimeInSec,
            pos,
            textlen,
            isChineseChapter,
            playTranslation,
            speed
        )
    }

    /**
     * A data class, so two requests with the same fields are equal, and speedSettingFlow drops an
     * immediate repeat.
     */
    data class SpeedSettingData (
        val type: PlayListType,
        val playListId: String?,
        val bookId: String?,
        val mpListType: MpListType?,
        val speed: Float,
        val specific: Boolean,
    )
}
