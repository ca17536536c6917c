/*
 * Backs an audio-player screen for one book. It loads book, voice, listen-history, shelf,
 * translation and chapter-list state into LiveData, and turns button presses into text-to-speech
 * play actions or toggles on the global audio context. Most requests key on bookId, which init
 * sets. onUpdate polls the current play status into playStatusLivaData, and currentInfo merges
 * that status with listen history and the initial chapter and position to decide where play, seek,
 * chapter skip, translation switch and the jump back to the reader should start.
 * handleLyricJumpWhenTTS ends that path by moving an open reader to the spoken position or by
 * opening a new reader.
 */
package com.tencent.calvaza.ds.fragment

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.context.AudioToggleContext
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.book.BookInfo
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.RnGetPlayStatusResult
import com.tencent.calvaza.ds.player.RnPlayerStatus
import com.tencent.calvaza.ds.player.RnTtsListenHistoryResp
import com.tencent.calvaza.ds.player.checkPlayNextItem
import com.tencent.calvaza.ds.player.getTranslatePos
import com.tencent.calvaza.ds.player.isNotChinese
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.ds.player.toObject
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.ds.tts.BookTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.kvDomain.generate.KVPdfProgress
import com.tencent.calvaza.kvDomain.generate.KVPdfProgressDelegate
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.lecture.tools.Tools
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfService
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.serialization.json.decodeFromJsonElement
import moai.core.watcher.Watchers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AlbumViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        const val TAG = "AlbumViewModel"
    }

    private val _bookInfoLiveData = MutableLiveData<Book>()
    val bookInfoLiveData: LiveData<Book> = _bookInfoLiveData

    /**
     * Selected voice. Its model string is passed as modelName to every createTtsPlayAction here
     * that takes one, falling back to "tts_valle" when the voice or its model is null; switchVoice
     * replaces it directly.
     */
    val _ttsVoiceLiveData = MutableLiveData<TTSVoice>()
    val ttsVoiceLiveData: LiveData<TTSVoice> = _ttsVoiceLiveData
    /**
     * Fallback start chapter and character position, stored by loadLocalAlbumInfo. They are read
     * only when neither the polled play status nor the listen history supplies a value.
     */
    private var initChapterUid : Int?= null
    private var initCharPos : Int?= null



    private val _chapterNameLivaData = MutableLiveData<String>()
    val chapterNameLivaData: LiveData<String> = _chapterNameLivaData

    private val _bookInShelfLiveData = MutableLiveData<Boolean>()
    val bookInShelfLiveData: LiveData<Boolean> = _bookInShelfLiveData

    /**
     * Filled only by onUpdate. currentInfo, onPlayBtnClick and relativeSeek read its current
     * value, so before the first posted status they see null and treat this book as not playing.
     */
    private val _playStatusData = MutableLiveData<RnGetPlayStatusResult>()
    val playStatusLivaData: LiveData<RnGetPlayStatusResult> = _playStatusData
    /**
     * Listen history, loaded once per loadLocalAlbumInfo. It is the second source of chapter and
     * position after the play status, ahead of the init values.
     */
    private val _ttsListenHistory = MutableLiveData<RnTtsListenHistoryResp>()
    val ttsListenHistory: LiveData<RnTtsListenHistoryResp> = _ttsListenHistory


    /**
     * Posted from loadLocalAlbumInfo and flipped by switchTranslate, but only after the member
     * check there passes.
     */
    private val _ttsPlayTranslate = MutableLiveData<Boolean>()
    val ttsPlayTranslate: LiveData<Boolean> = _ttsPlayTranslate

    var bookId: String = ""

    private val _albumInfoLiveData = MutableLiveData<AlbumInfo>()
    val albumInfoLiveData: LiveData<AlbumInfo> = _albumInfoLiveData

    /**
     * Its size is passed to Tools.findRelatedChapter as the chapter count by the next and previous
     * handlers; a null list counts as 0.
     */
    private val _chapterListFlow = MutableLiveData<List<Chapter>>()
    val chapterListFlow: LiveData<List<Chapter>> = _chapterListFlow

    /**
     * Starts as soon as the view model is built and reads bookId at that moment. Any failure,
     * whether in the fetch or in logging and posting, is logged and yields null. A success posts
     * the album to albumInfoLiveData exactly once. getToken awaits this result.
     */
    private val albumInfoDef = loginStatusScope.async {
        runCatching {
            AlbumService.getOrSyncAlbumInfo(bookId)
        }.map {
            try {
                logger.info(TAG, "albumInfoDef: ready ($$bookId) ${it.albumId}-${it.type}")
                _albumInfoLiveData.postValue(it)
                it
            } catch (e: Throwable) {
                logger.warn(TAG, "albumInfoDef: failed", e)
                null
            }
        }.getOrElse { e ->
            logger.warn(TAG, "albumInfoDef: failed", e)
            null
        }
    }

    /**
     * Decodes the synced JSON element into BookInfo. Missing info raises through error() and, like
     * a decode failure, is logged and turned into null.
     */
    private val bookInfoDef = loginStatusScope.async {
        runCatching {
            val u = KotlinxSerializer.defaultJson.decodeFromJsonElement<BookInfo>(ReadBookService.getOrSyncBookInfo(bookId) ?: error("find no book info $bookId"))
            logger.debug(TAG, "bookInfoDef: ready $bookId ${u.type}")
            u
        }.onFailure {
            logger.warn(TAG, "bookInfoDef: failed $bookId", it)
        }.getOrNull()
    }

    /**
     * Does nothing when album info is null. For album type 1 it preloads a TTS token. Any other
     * type syncs the track list and then fetches track extras. Each call has its own runCatching,
     * so the extras fetch still runs when the track-list sync fails, and no failure propagates to
     * the caller.
     */
    suspend fun getToken() {
        val info = albumInfoDef.await()
        if (info == null) return

        if (info.type != 1) {
            runCatching {
                AlbumService.syncAlbumTrackList(info.albumId)
            }.onFailure {
                logger.warn(TAG, "onViewCreated: syncAlbumTrackList failed", it)
            }
            runCatching {
                AlbumService.fetchAlbumTrackExtras(info.albumId)
            }.onFailure {
                logger.warn(TAG, "onViewCreated: fetchAlbumTrackExtras failed", it)
            }
        } else {
            runCatching {
                val token = TTSService.getToken()
                logger.info(TAG, "onResume: preload token $token")
            }.onFailure {
                logger.warn(TAG, "onResume: preload token failed", it)
            }
        }
    }

    fun init(bookId: String) {
        this.bookId = bookId
    }

    @Volatile
    private var loadAlbumSubscription: Job? = null
    /**
     * Loads the screen state in a fixed order on the io dispatcher: book, voice, listen history,
     * chapter name, shelf flag, translation flag, chapter list. All steps share one runCatching,
     * so a failure stops every later step and leaves its LiveData unposted. The exception is the
     * chapter list, whose own runCatching turns a failure into a posted null.
     */
    fun loadLocalAlbumInfo(initChapterUid: Int?, initCharPos: Int?) {
        this.initChapterUid = initChapterUid
        this.initCharPos = initCharPos
        // Cancelling the previous job keeps an older, slower load from posting over a newer one.
        loadAlbumSubscription?.cancel()
        loadAlbumSubscription = loginStatusScopeNullable?.launch(dispatcher.io) {
            runCatching {
                val result = ReactNativePlayerService.getBookAlbumsInfo(bookId, true)

                val bookInfo: Book? =
                    result.bookInfo.let { bookInfo -> bookInfo?.toObject(Book::class.java) }
                _bookInfoLiveData.postValue(bookInfo)
                val ret = TTSService.blockingGetTTSVoice()
                _ttsVoiceLiveData.postValue(ret)

                val status = ReactNativePlayerService.getTtsListenHistory(bookId)
                _ttsListenHistory.postValue(status)

                // 获取章节名
                val chapterItem = if (status != null) {
                    WRKotlinService.of(ChapterService::class.java)
                        .getChapter(bookId, status.chapterUid)
                } else if(initChapterUid != null){
                    WRKotlinService.of(ChapterService::class.java)
                        .getChapter(bookId, initChapterUid)
                }else{
                    null
                }

                if (chapterItem != null) {
                    _chapterNameLivaData.postValue(chapterItem.title ?: "")
                }

                val inShelf =
                    WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(bookId)
                _bookInShelfLiveData.postValue(inShelf)

                // Takes the possibly null Book. switchTranslate treats a null result as nothing to
                // switch.
                val m = TTSService.isBookTTSPlayTranslation(bookInfo)
                _ttsPlayTranslate.postValue(m)

                val chapterList = kotlin.runCatching {
                    ReadBookService.getChapterListAfterFilter(bookId)
                }.onFailure {
                    WRLog.log(Log.ERROR, TAG, "getChapterList failed", it)
                }.getOrNull()
                _chapterListFlow.postValue(chapterList)
            }.onFailure {
                logger.warn(TAG, "loadLocalAlbumInfo: failed $bookId", it)
            }
        }
    }

    /**
     * Stops any current TTS play, then restarts at the history position, else at the init one.
     * Chapter and position fall back separately, so history chapter 7 can pair with init position
     * 40. A negative position is clamped; with history absent and init (3, -20) it plays chapter 3
     * from char 0. A missing chapter or position, or a negative chapter, leaves play stopped.
     */
    suspend fun playFromCurrent() {
        TTSSetting.instance.playingTTSPlay?.stop(true)
        val chapterUid: Int? = ttsListenHistory.value?.chapterUid ?:initChapterUid
        val charPos: Int? = ttsListenHistory.value?.chapterPos ?: initCharPos
        WRLog.log(
            Log.INFO,
            TAG,
            "play from diff book bookId=${bookId} chapterUid=${chapterUid} charPos=${charPos}"
        )
        if (chapterUid != null && chapterUid >=0 && charPos != null) {
            WRAudioUtils.createTtsPlayAction(
                bookId,
                modelName = (_ttsVoiceLiveData.value?.model ?: "tts_valle"),
                chapterUid,
                posInChar = charPos.coerceAtLeast(0)
            )
        }
    }


    /**
     * Acts on the last polled status. Another book or no status restarts via playFromCurrent. Stop
     * restarts from the status position, each field falling back to history and then init. Playing
     * toggles the current item, and pause toggles it back, each only when the real player state
     * matches. Any other status does nothing.
     */
    fun onPlayBtnClick() {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            val playStatus: RnGetPlayStatusResult? = playStatusLivaData.value
            when {
                // A null status also lands here, because null never equals the non-null bookId;
                // the later branches therefore see a non-null status.
                playStatus?.bookId != bookId -> {
                    playFromCurrent()
                }

                playStatus.status == RnPlayerStatus.stop -> {
                    TTSSetting.instance.playingTTSPlay?.stop(true)
                    //1,根据当前bookId获取历史播放的位置
                    val chapterUid: Int? = playStatus.chapterUid ?: (ttsListenHistory.value?.chapterUid ?:initChapterUid)
                    val charPos: Int? = playStatus.chapterPos ?: (ttsListenHistory.value?.chapterPos ?:initCharPos)
                    WRLog.log(
                        Log.INFO,
                        TAG,
                        "play from stop bookId=${bookId} chapterUid=${chapterUid} charPos=${charPos}"
                    )
                    if (chapterUid != null && chapterUid >= 0 && charPos != null) {
                        WRAudioUtils.createTtsPlayAction(
                            bookId,
                            modelName = _ttsVoiceLiveData.value?.model ?: "tts_valle",
                            chapterUid,
                            posInChar = charPos.coerceAtLeast(0)
                        )
                    }
                }

                playStatus.status == RnPlayerStatus.playing -> {
                    val playCxt = AudioPlayService.getGlobalContext()
                    val audio = playCxt?.curAudioItem
                    // Checking the live player state keeps a stale polled status from toggling an
                    // item that is no longer playing.
                    if (audio != null && AudioPlayService.getCurAudioPlayer()?.state == AudioPlayState.Playing) {
                        playCxt?.toggle(audio.audioId, AudioToggleContext(AudioChangeWatcher.From.GLOBAL))
                    }
                }

                playStatus.status == RnPlayerStatus.pause -> {
                    val playCxt = AudioPlayService.getGlobalContext()
                    if (playCxt == null) {
                        logger.warn("RnPlayerCommand", "withPlayer: no context")
                    } else {
                        val audio = playCxt.curAudioItem
                        if (audio != null) {
                            val state = AudioPlayService.getCurAudioPlayer()?.state
                            // Stop is accepted along with Paused, so a player that has stopped on
                            // the current item can also be resumed through toggle.
                            if (state == AudioPlayState.Paused || state == AudioPlayState.Stop) {
                                playCxt.toggle(
                                    audio.audioId,
                                    AudioToggleContext(AudioChangeWatcher.From.GLOBAL)
                                )
                            }
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Stores the new voice, then starts a play action with only bookId and the model, leaving
     * chapter and position to WRAudioUtils. Failures are logged at debug level only.
     */
    fun switchVoice(ttsVoice: TTSVoice) {
        loginStatusScopeNullable?.launch {
            runCatching {
                yield()
                _ttsVoiceLiveData.value = ttsVoice
                WRAudioUtils.createTtsPlayAction(
                    bookId,
                    ttsVoice.model ?: "tts_valle"
                )
            }.onFailure {
                logger.debug("RnPlayerCommand", "withPlayer: switchVoice failed", it)
            }
        }
    }
    /**
     * Flips translated playback and restarts play at the same spot. A null current flag aborts.
     * Turning translation on requires a valid paying member card; without one the card dialog
     * opens on the main dispatcher and nothing changes. Turning it off is never gated.
     */
    fun switchTranslate(context: Context) {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            val playTranslation = TTSService.isBookTTSPlayTranslation(_bookInfoLiveData.value) ?: return@launch
            val m = !playTranslation
            if (m && !AccountManager.getInstance().memberCardSummary.notFreePayingMemberCardValid()) {
                loginStatusScopeNullable?.launch(dispatcher.main) {
                    // The e-ink app sells member cards through the balance and member-card dialog.
                    showBalanceAndMemCard()
                }
                return@launch
            }
            _ttsPlayTranslate.postValue(m)
            // The position is captured before stop so the restart can reuse it.
            val params = currentInfo
            val playingTTSPlay = TTSSetting.instance.playingTTSPlay
            // 停止后会清除, 先保存好
            val curTTSBag = playingTTSPlay?.curTTSBag
            playingTTSPlay?.stop(true)
            val currentPlay = playingTTSPlay?.currentAudioItem
            // With no chapter from currentInfo, it resumes where the player itself was, but only
            // when that item belongs to this book and has a chapter. Otherwise only the book and
            // the new flag are passed.
            if (params.chapterUid == null) {
                val chapterUid = currentPlay?.chapter?.chapterUid
                if (currentPlay != null && currentPlay.bookId == bookId && chapterUid != null) {
                    val curTTSBag = playingTTSPlay?.curTTSBag
                    val charPos = curTTSBag?.start
                    WRAudioUtils.createTtsPlayAction(
                        bookId,
                        null,
                        chapterUid,
                        posInChar = charPos,
                        playTranslation = m,
                    )
                } else {
                    WRAudioUtils.createTtsPlayAction(
                        bookId,
                        playTranslation = m,
                    )
                }
            } else {
                // A null position falls back to the saved bag start, but only when the player was
                // on this book and on the same chapter. Otherwise null is passed on as the
                // position.
                var charPos = params.charPos
                if (charPos == null) {
                    // 没有播放进度时需要使用上次的曲线位置
                    if (currentPlay != null && currentPlay.bookId == bookId && currentPlay.chapter?.chapterUid == params.chapterUid && curTTSBag != null) {
                        charPos = curTTSBag.start
                    }
                }
                WRAudioUtils.createTtsPlayAction(
                    bookId,
                    null,
                    params.chapterUid,
                    posInChar = charPos,
                    playTranslation = m,
                )
            }
        }
    }


    /**
     * Needs a chapter from currentInfo and does nothing without one. findRelatedChapter returns
     * null past the last chapter, which shows a toast; otherwise the next chapter plays from
     * position 0 with the current voice.
     */
    fun onNextBtnClick() {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            runCatching {
                //下一章
                val info = currentInfo
                if (info.chapterUid != null) {
                    val allCount = chapterListFlow.value?.size
                    val nextChapterUid = Tools.findRelatedChapter(
                        Tools.ChapterRelation.NEXT, info.chapterUid, allCount ?: 0
                    )
                    if (nextChapterUid == null) {
                        Toasts.s("已播放到最后")
                    } else {
                        yield()
                        WRAudioUtils.createTtsPlayAction(
                            bookId,
                            modelName = (ttsVoiceLiveData.value?.model ?: "tts_valle"),
                            nextChapterUid,
                            posInChar = 0,
                        )
                    }
                }
            }.onFailure {
                logger.debug("RnPlayerCommand", "withPlayer: onNextBtnClick failed", it)
            }
        }
    }

    /**
     * Mirror of onNextBtnClick using PREV. A null result means the first chapter was reached, and
     * a toast is shown.
     */
    fun onPrevBtnClick() {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            runCatching {
                // 上一章
                val info = currentInfo
                if (info.chapterUid != null) {
                    val allCount = chapterListFlow.value?.size
                    val nextChapterUid = Tools.findRelatedChapter(
                        Tools.ChapterRelation.PREV, info.chapterUid, allCount ?: 0
                    )
                    if (nextChapterUid == null) {
                        Toasts.s("已经是第一章")
                    } else {
                        yield()
                        WRAudioUtils.createTtsPlayAction(
                            bookId,
                            modelName = ttsVoiceLiveData.value?.model ?: "tts_valle",
                            nextChapterUid,
                            posInChar = 0
                        )
                    }
                }
            }.onFailure {
                logger.debug("RnPlayerCommand", "withPlayer: onPrevBtnClick failed", it)
            }
        }
    }

    /**
     * Polls the player, publishes the result to the shared PlayStatus holder and to this screen's
     * LiveData, and refreshes the chapter title only when the status is for this book and names a
     * chapter.
     */
    fun onUpdate() {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            val result = ReactNativePlayerService.getCurrentPlayStatus(false)
            PlayStatus.mCurrentPlayStatus.value = result

            _playStatusData.postValue(result)
            if (bookId == result.bookId) {
                val chapterUid = result.chapterUid
                if (chapterUid != null) {
                    val chapterItem = WRKotlinService.of(ChapterService::class.java)
                        .getChapter(bookId, chapterUid)
                    if (chapterItem != null) {
                        _chapterNameLivaData.postValue(chapterItem.title ?: "")
                    }
                }
            }
        }
    }

    /**
     * 15 * 1000L = 15000 ms forward; the prev variant passes -15000.
     */
    fun onNextSeekBtnClick() {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            relativeSeek(15 * 1000L)
        }
    }

    fun onPrevSeekBtnClick() {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            relativeSeek(-15 * 1000L)
        }
    }

    /**
     * For the single TTS audio id, seekTime is treated as a relative offset and handled by
     * relativeSeek. Any other id sends it as the time of a seek command through WRPlayerCmdHelper.
     */
    fun seek(seekTime: Long, audioId: String) {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            runCatching {
                if (audioId == TTSAudioIterator.TTS_SINGLE_AUDIO_ID) {
                    relativeSeek(seekTime)
                } else {
                    WRPlayerCmdHelper.execute(WRPlayerCmd(type = PlayerCommandType.seek, time = seekTime) )
                }
            }.onFailure {
                logger.debug("RnPlayerCommand", "onSeekBtnClick: ", it)
            }
        }
    }

    /**
     * Turns a millisecond offset into a new character position and restarts TTS there. It returns
     * early without a global context. It restarts via playFromCurrent when the polled status does
     * not parse to a ChapterPlayItem or currentInfo lacks a chapter or position. checkPlayNextItem
     * returning true ends the call.
     */
    private suspend fun relativeSeek(seekTimeInMill: Long) {

        val playCxt = AudioPlayService.getGlobalContext()
        if (playCxt == null) {
            logger.warn("RnPlayerCommand", "withPlayer: no context")
            return
        }

        val curAudioPlayer =  this.playStatusLivaData.value?.let{ it.parsePlayItem() } as? ChapterPlayItem
        if (curAudioPlayer == null) {
            playFromCurrent()
            return
        }
        if (checkPlayNextItem(playCxt, curAudioPlayer, seekTimeInMill)) return
        val simplePlayerInfo = currentInfo
        val curChapterUid = simplePlayerInfo.chapterUid
        val curCharPos = simplePlayerInfo.charPos
        if (curChapterUid == null || curCharPos == null
        ) {
            playFromCurrent()
            return
        }
        // The chapter's isNotChinese flag is passed to the position estimate below.
        val chapterItem = ReadBookService.getChapter(simplePlayerInfo.bookId ,curChapterUid)

        // getTranslatePos is tried first. Otherwise Tools.getRelatedPosInChar gets the absolute
        // offset and a direction flag; -15000 ms gives 15000 and false. When both are null, the
        // seek is dropped.
        val pos = getTranslatePos(playCxt, curAudioPlayer, seekTimeInMill)
            ?: (Tools.getRelatedPosInChar(
                curChapterUid, chapterItem.isNotChinese, abs(seekTimeInMill).toInt(),
                (seekTimeInMill > 0)
            ) ?: return)

        WRAudioUtils.createTtsPlayAction(
            bookId,
            (_ttsVoiceLiveData.value?.model ?: "tts_valle") ,
            curChapterUid,
            posInChar = pos
        )
    }
    /**
     * Restarts play at the given chapter and offset without a model name. A failure is logged and
     * shows a network toast.
     */
    fun syncProgress(chapterUid: Int, offset: Int) {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            runCatching {
                WRAudioUtils.createTtsPlayAction(
                    bookId,
                    chapterUid = chapterUid,
                    posInChar = offset,
                )
            }.onFailure {
                logger.warn(TAG, "syncProgress: tts play failed $chapterUid - $offset", it)
                Toasts.s("播放失败，请检查网络")
            }
        }
    }

    /**
     * Toggles shelf membership based on the cached flag, where null counts as not on the shelf.
     * Removal first looks up the book and emits false when it is missing. Work runs on the
     * background scheduler and the result on the main thread. Only a true result flips the flag,
     * which is why setValue is used there.
     */
    fun addBookInShelf() {
        var observable: Observable<Boolean>? = null
        val addToShelf = (_bookInShelfLiveData.value ?: false)
        observable = if (addToShelf) {
            //已经在书架了，执行删除操作
            Observable.fromCallable {
                WRKotlinService.of(BookService::class.java).getBook(bookId)
            }.flatMap { book ->
                if (book != null) {
                    WRKotlinService.of(ShelfService::class.java).removeBookFromShelf(book, 0)
                } else {
                    Observable.just(false)
                }
            }
        } else {
            //不在书架了,执行添加操作
            WRKotlinService.of(ShelfService::class.java).addBookToShelfByBookId(bookId, 0, true)
        }
        observable.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ aBoolean ->
                if (aBoolean) {
                    _bookInShelfLiveData.value = !addToShelf
                } else {
                    WRLog.log(Log.ERROR, TAG, "addBookInShelf to " + !addToShelf + " fail")
                }
            }) { e ->
                WRLog.log(Log.ERROR, TAG, "addBookInShelf to " + !addToShelf + " error", e)
            }
    }


    val currentAudioItem: AudioItem?
        get() = AudioPlayService.getGlobalContext()?.curAudioItem

    /**
     * Position to act on. A status for another book, or no status, gives history values, else init
     * values. A stopped status for this book prefers its own chapter and position, each falling
     * back to history and then init. Any other status for this book is used as is, so its fields
     * can be null.
     */
    val currentInfo: SimplePlayerInfo get() {
        val playStatus: RnGetPlayStatusResult? = playStatusLivaData.value
        if (playStatus?.bookId != bookId) {
            return SimplePlayerInfo(bookId,
                ttsListenHistory.value?.chapterUid?: initChapterUid,
                ttsListenHistory.value?.chapterPos ?: initCharPos)
        } else {
            return if (playStatus.status == RnPlayerStatus.stop) {
                //1,根据当前bookId获取历史播放的位置
                val chapterUid: Int? = playStatus.chapterUid ?: (ttsListenHistory.value?.chapterUid ?:initChapterUid)
                val charPos: Int? = playStatus.chapterPos ?: (ttsListenHistory.value?.chapterPos ?:initCharPos)
                SimplePlayerInfo(bookId, chapterUid, charPos)
            } else {
                SimplePlayerInfo(bookId, playStatus.chapterUid, playStatus.chapterPos)
            }
        }
    }

    fun onComplete() {

    }

    fun onPause() {

    }

    fun onStart() {

    }

    fun onResume() {

    }

    fun onStopByPay() {

    }

    fun fetchTtsListenHistory() {
        loginStatusScopeNullable?.launch {

            val status = ReactNativePlayerService.getTtsListenHistory(bookId)

        }
    }

    /**
     * A known chapter and position jump the reader to the spoken spot. Otherwise it pops back when
     * the fragment from WRPageManager.getFragment(2) is a BookFragment, and in any other case
     * opens the reader for this book.
     */
    fun onBackBookFragment(fragment: WHPlayerFragment) {
        loginStatusScopeNullable?.launch(dispatcher.io) {
            val currentInfo = this@AlbumViewModel.currentInfo
            val chapterUid = currentInfo.chapterUid
            val charPos = currentInfo.charPos
            if (chapterUid != null && charPos != null) {
                handleLyricJumpWhenTTS(fragment, currentInfo.bookId, chapterUid, charPos, BookHelper.BOOK_TYPE_NORMAL)
            } else if (WRPageManager.getFragment(2) is BookFragment) {
                fragment.popBackStack()
            } else {
                fragment.startActivity(
                    ReaderFragmentActivity.createIntentForReadBook(fragment.context, bookId, BookHelper.BOOK_TYPE_NORMAL)
                )
            }
        }
    }

    /**
     * Decides the reader position and translation display, then either moves an open reader or
     * starts a new one. Translated playback is taken from the TTS iterator, falling back to the
     * book setting when the iterator is absent.
     */
    private suspend fun handleLyricJumpWhenTTS(
        fragment: WHPlayerFragment, srcBookId: String?, srcChapterUid: Int,
        srcCharPos: Int, bookType: Int
    ) {
        val playingTTSPlay = AudioPlayService.getGlobalContext()?.curAudioIter as? TTSAudioIterator
        val tTSProgress = playingTTSPlay?.player?.progress
        val book = srcBookId?.let{ReadBookService.getBook(it)}
        val playTranslate = (playingTTSPlay?.playTranslation
            ?: TTSService.isBookTTSPlayTranslation(book))

        var bookId = srcBookId
        var chapterUid = srcChapterUid
        var ttsPos = srcCharPos
        // Live player progress overrides the given position, but only for the same non-blank book
        // and an existing stored chapter. The three offsets are summed before txt2html converts
        // them: 100 + 20 + 5 = 125.
        if (tTSProgress != null && !(tTSProgress.bookId ?: "").isBlank() && bookId != null && tTSProgress.bookId == bookId) {
            // 按照播放进度跳到那个书
            WRLog.log(Log.INFO, TAG, "tts(from progress) gotoReadBook bookId:${tTSProgress.bookId},chapterUid:${tTSProgress.chapterUid},pos:${tTSProgress.chapterPosInChar}")
            val chapter = BookStorage.getChapter(tTSProgress.bookId, tTSProgress.chapterUid)
            if (chapter != null) {
                bookId = tTSProgress.bookId
                chapterUid = tTSProgress.chapterUid
                ttsPos = chapter.txt2html((tTSProgress.chapterPosInChar + tTSProgress.sentencePosOffset + tTSProgress.sentenceProgress))
                Watchers.of(TTSReaderWatcher::class.java).ttsTurnToPos(bookId, chapterUid, ttsPos)
            }
        }

        // PDF books with no otherType switch to EPUB mode at the saved page progress, when an
        // activity exists, and return without any jump.
        if (book != null && book.format == "pdf" && book.otherType==null){
            val pdfProgress: KVPdfProgressDelegate = KVPdfProgress(book.bookId)
            val currentActivity = WRApplicationContext.sharedInstance().currentActivity
            if (currentActivity != null) {
                WRKotlinService.of(BookService::class.java).transToEpubModeFromPdfMode(currentActivity, book, pdfProgress.pageProgress)
            }
            return
        }

        // True when the reader's translation display was switched. Translated playback switches to
        // foreign-show mode. Otherwise an offline loader in a tradition translate mode that
        // differs from the mode now shown switches the reader, with showing tied to any mode but
        // TRADITION_HIDE_TRANSLATE.
        val showTranslationMode = if (playTranslate == true && srcBookId != null && book != null) {
            WRKotlinService.of(BookService::class.java).transToTranslateMode(
                book, true, TranslateMode.FOREIGN_SHOW_TRANSLATE
            )
        } else {
            val offlineTranslateMode = TTSAudioLoadService.getCurOfflineLoader(BookTTSAudioKey(bookId ?: "", chapterUid))?.translateMode
            if (book != null && offlineTranslateMode?.isTraditionTranslate == true && !bookId.isNullOrEmpty() && TranslateHelper.showingTranslateMode(book) !== offlineTranslateMode) {

                WRKotlinService.of(BookService::class.java).transToTranslateMode(
                    book,
                    offlineTranslateMode != TranslateMode.TRADITION_HIDE_TRANSLATE,
                    TranslateMode.TRADITION_SHOW_TRANSLATE
                )
                true
            } else {
                false
            }
        }
        // A negative position is clamped to 0 before any jump.
        ttsPos = max(0, ttsPos)
        var jumpedInReader = false
        // The existing BookFragment is reused only when its activity is alive and not finishing
        // and its cursor is on the target book. Then the jump is flagged, the style is reapplied
        // if the translation mode changed, and the reader turns to the position.
        val ttsPlayFragment = WRPageManager.getFragment(2)
        if (ttsPlayFragment is BookFragment) {
            ttsPlayFragment.let{
                if (it.activity == null || it.requireActivity().isFinishing) {
                    return@let null
                }
                else if(it.readerCursor.bookId != bookId) {
                    return@let null
                }
                else
                    return@let it
            }?.run {
                jumpedInReader = true
                // 更新跳转
                if (showTranslationMode) {
                    isJumpFromPlayer = true
                    onStyleChange(false)
                }
                Watchers.of(TTSReaderWatcher::class.java).ttsTurnToPos(this.readerCursor.bookId, chapterUid, ttsPos)
            }
        }

        // UI steps run on main. It pops back to a reader that already moved, or otherwise starts a
        // new reader, using "" when bookId is null.
        runOnMain {
            if (jumpedInReader) {
                fragment.popBackStack()
            } else {
                fragment.startActivity(
                    ReaderFragmentActivity.createIntentForReadBook(fragment.context, bookId ?: "", bookType)
                )
            }
        }
    }

}
