/*
 * Plays a book's chapters aloud with text-to-speech. start() copies the requested position into
 * progress and hands off to checkChapter. checkChapter uses the book's sale and membership state
 * to pick one of three paths: speak an alert, start at once from a downloaded chapter, or load the
 * chapter first through prepareChapter. Playback runs through one of two bag makers, chosen again
 * on every start; the callback installed by updateProgress passes each generated bag to the proxy
 * and moves mState. An asynchronous load starts playback only if mState is still Loading and
 * mPreparePlayingChapterUid still names that chapter. Seek and skip calls turn a time into a
 * character position and restart there, while one shared progress notifier is started and stopped
 * around play, pause, resume and stop.
 */
package com.tencent.calvaza.tts

import android.app.Application
import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.book.fragment.ReadingProgressReporter
import com.tencent.calvaza.bookdownloadservice.exception.BookVersionUpdateException
import com.tencent.calvaza.bookdownloadservice.exception.NeedPayException
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.commonwatcher.BookUnSupportWatcher
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.ds.tts.BookTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSOfflineResourceLoader
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.model.TTSUserWithExtra
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.tts.bagmaker.TTSBagMaker
import com.tencent.calvaza.tts.bagmaker.TTSBookBackEndBagMaker
import com.tencent.calvaza.tts.bagmaker.TTSBookBagMaker
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.convertFromBag
import com.tencent.calvaza.tts.model.duration
import com.tencent.calvaza.tts.model.elapsed
import com.tencent.calvaza.tts.model.timeToWorld
import com.tencent.calvaza.tts.report.TTSProgressReportNotify
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import moai.core.watcher.Watchers
import rx.Observable

/**
 * A bookId of "" is the default, and playTranslation is passed to the base class and to both bag
 * makers.
 */
open class TTSBookPlayer constructor(val bookId: String = "", playTranslation: Boolean? = null) : TTSPlayer(playTranslation) {

    /**
     * The two makers are built once and kept; choiceBagMaker only switches mTTSBagMaker between
     * them and never creates new ones.
     */
    private val mNetworkTTSBagMaker = TTSBookBackEndBagMaker(playTranslation)
    private val mLocalTTSBagMaker = TTSBookBagMaker(playTranslation)

    /**
     * Starts as the network maker, but startInPos and stopInPos reassign it before they set any
     * position, so its value depends on the last choiceBagMaker call.
     */
    override var mTTSBagMaker: TTSBookBagMaker = mNetworkTTSBagMaker

    /**
     * Set once per instance and never reset, so the offline-listen KV event is reported at most
     * once per player.
     */
    private var mIsReportInOffline = false
    /**
     * Int.MIN_VALUE means no chapter has been requested yet. checkChapter writes it and
     * prepareChapter's completion compares against it, so a slow load of an older chapter cannot
     * start playback.
     */
    private var mPreparePlayingChapterUid = Int.MIN_VALUE

    /**
     * Returns without touching mState when the chapter or its bookId is null, which leaves the
     * Loading state that start() set just before the call.
     */
    private fun checkChapter(chapter: Chapter?, posInChar: Int) {
        if (chapter == null) {
            return
        }
        val bookId = chapter.bookId ?: return
        WRLog.tts(Log.DEBUG, TAG, "checkChapter bookId:" + bookId + " chapterUid:" + chapter.chapterUid)

        val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
        val bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
        // Free reading through membership is only possible when the book row exists in the local
        // DB.
        val canFreeReading = (book != null && MemberShipPresenter.canBookFreeReading(book, bookExtra))
        // Limited-free books never count as costing money, whatever the chapter's price or paid
        // flag says.
        val chapterCostMoney = (!BookHelper.isLimitedFree(book)
                && BookHelper.isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid))
        if (chapterCostMoney && canFreeReading) {
            // a paid chapter read through membership: record that the membership was used for this book
            val bookExtra = BookExtra()
            bookExtra.bookId = chapter.bookId
            bookExtra.membershipUsed = true
            // Fire-and-forget write on the background scheduler; any error is swallowed, so
            // playback never waits on or fails because of this save.
            Observable.fromCallable {
                WRKotlinService.of(BookService::class.java).saveBookExtra(bookExtra)
            }.subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { _ -> Observable.empty<Unit>() }.subscribe()
        }
        // Recorded before any branch, including the sold-out one, so the completion check in
        // prepareChapter always compares against the latest requested chapter.
        mPreparePlayingChapterUid = chapter.chapterUid
        // A sold-out book still plays if it was bought as a whole and is paid, or if it is sold by
        // chapter and this chapter is paid. Example: sold out, sold by chapter, chapter.paid true,
        // gives isSoldOut false.
        val isSoldOut = BookHelper.isSoldOut(book)
                && !(BookHelper.isBuyUnitBook(book) && BookHelper.isPaid(book)
                || BookHelper.isBuyUnitChapters(book) && chapter.paid)
        if (isSoldOut) {
            WRLog.tts(Log.DEBUG, TAG, "isSoldOut bookId:" + chapter.bookId + " chapterUid:" + chapter.chapterUid)
            Watchers.of(AudioChangeWatcher::class.java).stopVoice(AudioChangeWatcher.From.System)
            mState = AudioPlayState.Stop
            // Uses the same state code as the other failure paths before speaking the alert text.
            notifyStateChanged(4, null)
            speak("本书已下架，部分内容不再支持购买")
        } else if (!chapterCostMoney || canFreeReading) {
            if (BookStorage.isChapterDownload(bookId, chapter.chapterUid)) {
                mTTSBagMaker.prepare(bookId, chapter.chapterUid)
                // stopForChange reports whether playback could start; false means the TTS engine
                // was not ready to start.
                val start = stopForChange { startInPos(chapter, posInChar) }
                WRLog.tts(Log.DEBUG, TAG, "checkChapter: start res $start")
                if (start) {
                    return
                } else {
                    Watchers.of(AudioChangeWatcher::class.java).stopVoice(AudioChangeWatcher.From.System)
                    mState = AudioPlayState.Stop
                    notifyStateChanged(4, null)
                    // The toast text depends only on whether the offline voice resource is
                    // currently downloading.
                    if (TTSOfflineResourceLoader.curWxTTSSourceType.isDownloading()) {
                        Toasts.s("语音资源加载中，请稍后重试")
                    } else {
                        Toasts.s("语音模块加载中，请稍后重试")
                    }
                }
            } else {
                // Here chapterCostMoney && !canFreeReading is always false, so prepareChapter
                // skips nothing: the chapter is not downloaded and gets loaded.
                prepareChapter(chapter, posInChar, chapterCostMoney && !canFreeReading)
            }
        } else {
            // Here the flag is always true, which makes prepareChapter call loadChapter even if a
            // copy is already stored.
            prepareChapter(chapter, posInChar, chapterCostMoney && !canFreeReading)
        }
    }

    /**
     * Picks the maker in priority order: a network maker that is already loaded; then, when
     * offline, the network maker if the current online loader holds exactly this book and chapter;
     * then the network maker if online and the book has wxtts; otherwise the local maker.
     */
    private fun choiceBagMaker(bookId: String, chapterUid: Int) {
        if (mNetworkTTSBagMaker.isLoaded) {
            WRLog.tts(Log.DEBUG, TAG, "choiceBagMaker: network bag maker, loaded")
            mTTSBagMaker = mNetworkTTSBagMaker
            return
        }
        if (!NetworkUtil.isNetworkConnected()) {
            val loader = TTSAudioLoadService.currentOnlineLoader()
            // The key is checked with `is` before the casts, so the !! on the casts cannot fail
            // for a non-null loader.
            if (loader != null && loader.key is BookTTSAudioKey
                    && (loader.key as BookTTSAudioKey?)!!.bookId == bookId
                    && (loader.key as BookTTSAudioKey?)!!.chapterUid == chapterUid) {
                mTTSBagMaker = mNetworkTTSBagMaker
                return
            }
        }
        if (NetworkUtil.isNetworkConnected() && WRKotlinService.of(BookService::class.java).getBook(bookId)?.wxtts == true) {
            WRLog.tts(Log.DEBUG, TAG, "choiceBagMaker: network bag maker")
            mTTSBagMaker = mNetworkTTSBagMaker
        } else {
            WRLog.tts(Log.DEBUG, TAG, "choiceBagMaker: local bag maker")
            mTTSBagMaker = mLocalTTSBagMaker
        }
    }

    /**
     * Turns the load Observable into side effects. doOnSubscribe notifies the loading state,
     * doOnError maps the exception type to a state code and an alert, and doOnCompleted starts
     * playback. The final onErrorResumeNext makes subscribe() never receive an error.
     */
    private fun prepareChapter(chapter: Chapter, posInChar: Int, chapterCostMoney: Boolean) {
        WRLog.tts(Log.DEBUG, TAG, "prepareChapter: " + chapter.chapterUid + " " + posInChar + " " + chapterCostMoney)
        prepareChapter(chapter.bookId!!, chapter.chapterUid, chapterCostMoney)
                .doOnSubscribe { stopForChange { notifyStateChanged(1, null) } }
                .doOnError { e ->
                    WRLog.tts(Log.ERROR, TAG, "checkChapter error bookId:" + chapter.bookId + " chapterUid:" + chapter.chapterUid, e)
                    Watchers.of(AudioChangeWatcher::class.java).stopVoice(AudioChangeWatcher.From.System)
                    mState = AudioPlayState.Stop
                    // NeedPayException gets its own state code and a purchase alert.
                    // BookVersionUpdateException also notifies BookUnSupportWatcher, and every
                    // other error only shows a retry toast.
                    if (e is NeedPayException) {
                        notifyStateChanged(7, null)
                        speak(TTSAlertVoiceLoader.AlertType.NEED_PURCHASE)
                    } else if (e is BookVersionUpdateException) {
                        notifyStateChanged(4, null)
                        speak(TTSAlertVoiceLoader.AlertType.NEED_UPDATE)
                        val bookUnSupportWatcher = Watchers.of(BookUnSupportWatcher::class.java)
                        bookUnSupportWatcher.ttsBookVersionUpdate(chapter.bookId!!)
                    } else {
                        notifyStateChanged(4, null)
                        Toasts.s("加载失败，请重试")
                    }
                }
                .doOnCompleted {
                    WRLog.tts(Log.DEBUG, TAG, "checkChapter success bookId:" + chapter.bookId + " chapterUid:" + chapter.chapterUid +
                            " mState:" + mState + " mPreparePlayingChapterUid:" + mPreparePlayingChapterUid)
                    // Example: the user starts chapter 5 and then chapter 6 before 5 has loaded.
                    // mPreparePlayingChapterUid is now 6, so chapter 5's completion does nothing.
                    if (mState === AudioPlayState.Loading) {
                        if (mPreparePlayingChapterUid == chapter.chapterUid) {
                            stopForChange { startInPos(chapter, posInChar) }
                        }
                    }
                }
                .onErrorResumeNext { _ -> Observable.empty<Int>() }.subscribe()
    }

    /**
     * Chooses a maker, positions it at posInChar and starts playback through realStart.
     */
    private fun startInPos(chapter: Chapter, posInChar: Int) {
        WRLog.tts(Log.DEBUG, TAG, "start bookId:" + chapter.bookId + " chapterUid:" + chapter.chapterUid + " posInChar:" + posInChar)
        choiceBagMaker(chapter.bookId!!, chapter.chapterUid)
        mTTSBagMaker.setDataInPos(chapter.bookId!!, chapter.chapterUid, posInChar)
        realStart()
    }

    /**
     * Positions the maker like startInPos, but regenerates bags through updateProgress instead of
     * calling realStart; the callback's start and generateBagEnd then set Playing.
     */
    private fun stopInPos(chapter: Chapter, posInChar: Int) {
        WRLog.tts(Log.DEBUG, TAG, "stop bookId:" + chapter.bookId + " chapterUid:" + chapter.chapterUid + " posInChar:" + posInChar)
        choiceBagMaker(chapter.bookId!!, chapter.chapterUid)
        mTTSBagMaker.setDataInPos(chapter.bookId!!, chapter.chapterUid, posInChar)

        updateProgress()
    }

    /**
     * Installs a fresh callback on the current maker every time, so a maker swapped by
     * choiceBagMaker still reports to this player, then asks for bags.
     */
    private fun updateProgress() {
        mProxy?.callBack = this
        mTTSBagMaker.callback = object : TTSBagMaker.AbstractProxyTTSBagCallback(mProxy, mpListType) {
            override fun start(bag: TTSBag) {
                invokeLog()
                this@TTSBookPlayer.mProxy?.start(bag, this@TTSBookPlayer.mpListType, "TTSBookPlayer callback start", null) {
                    // Notifies only on the transition into Playing, so consecutive bags do not
                    // repeat the state change.
                    if (mState != AudioPlayState.Playing) {
                        mState = AudioPlayState.Playing
                        notifyStateChanged(1, null)
                    }
                }
            }

            // Called when no further bag is available; playback ends with its own state code.
            override fun checkNext() {
                mState = AudioPlayState.Stop
                notifyStateChanged(5, null)
            }

            override fun stop() {
                Watchers.of(AudioChangeWatcher::class.java).stopVoice(AudioChangeWatcher.From.System)
            }

            // Handles a finished generation. It copies the bag into progress, refreshes the audio
            // item, and turns Paused into Stop. It then starts the bag on the proxy and preloads
            // the next text. Without a current bag it behaves like checkNext.
            override fun generateBagEnd() {
                val curTTSBag = curTTSBag
                if (curTTSBag != null) {
                    progress.convertFromBag(curTTSBag, playTranslation)
                    refreshTTSAudioItem()
                    notifyStateChanged(6, null)
                    if (mState === AudioPlayState.Paused) {
                        mState = AudioPlayState.Stop
                    }
                    this@TTSBookPlayer.mProxy?.let {
                        invokeLog()
                        it.start(curTTSBag, this@TTSBookPlayer.mpListType, "TTSBookPlayer generateBagEnd", null) {
                            mState = AudioPlayState.Playing
                            notifyStateChanged(1, null)
                        }
                        // Runs right after start is requested, and only when a proxy exists.
                        mTTSBagMaker.preloadInitText()
                    }
                } else {
                    checkNext()
                }
            }

            override fun speak(type: TTSAlertVoiceLoader.AlertType) {
                this@TTSBookPlayer.speak(type)
            }
        }
        generateTTSBag()
    }

    override fun generateTTSBag() {
        mTTSBagMaker.generate()
    }

    /**
     * Uses the proxy's voice, or the user's chosen voice when there is no proxy. Nothing is logged
     * when there is no current bag or the voice type is negative.
     */
    override fun invokeLog() {
        super.invokeLog()
        val curTTSBag = curTTSBag as TTSBookBag?
        val ttsVoice = mProxy?.ttsVoice ?: TTSUserWithExtra.useVoice()
        val voiceType = ttsVoice.voiceType
        if (curTTSBag != null && voiceType >= 0) {
            OsslogCollect.logTTSInvoke(voiceType, curTTSBag.bookId, curTTSBag.chapterUid)
        }
    }

    override fun errorLog(currentBag: TTSBag, error: String) {
        val ttsVoice = mProxy?.ttsVoice ?: TTSUserWithExtra.useVoice()
        val voiceType = ttsVoice.voiceType
        // Keeps at most the first 50 characters. Example: an 80-character message is logged as its
        // first 50, and a 20-character one is logged whole.
        val errorStr = error.subSequence(0, Math.min(error.length, 50)).toString()
        if (currentBag is TTSBookBag && voiceType >= 0) {
            val bookId = currentBag.bookId
            val chapterUid = currentBag.chapterUid
            OsslogCollect.logTTSError(-1, errorStr, bookId, chapterUid, voiceType)
        }
    }

    /**
     * The offline-listen event fires the first time progress arrives while NetworkUtil reports a
     * connection. After that, every call updates the sentence progress and nudges the reading
     * timer.
     */
    override fun onProgress(utteranceId: String?, progressNumber: Int) {
        super.onProgress(utteranceId, progressNumber)
        if (!mIsReportInOffline && NetworkUtil.isNetworkConnected()) {
            mIsReportInOffline = true
            KVLog.TTS.TTS_LISTEN_OFFLINE.report()
        }
        progress.sentenceProgress = progressNumber
        refreshTTSAudioItem()
        ReadingProgressReporter.checkTimerActive()
    }

    override fun onStop(utteranceId: String?) {
        super.onStop(utteranceId)
        // Moves the offset past the sentence just spoken. Example: offset 120 with a 30-character
        // sentence becomes 150, and progress within the sentence restarts at 0.
        progress.sentencePosOffset += progress.text.length
        progress.sentenceProgress = 0
    }

    /**
     * Sends a final report only when playback was not already stopped and a proxy exists.
     * stopReport always runs, even when already stopped.
     */
    override fun stop() {
        if (mState !== AudioPlayState.Stop) {
            WRLog.tts(Log.DEBUG, TAG, "call stop,proxy:$mProxy")
            if (mProxy != null) {
                mProgressNotify.report()
            }
        }
        mProgressNotify.stopReport()
        super.stop()
    }

    /**
     * Reports only when actually playing with a proxy; reporting stops either way before the base
     * pause.
     */
    override fun pause() {
        if (isPlaying && mProxy != null) {
            WRLog.tts(Log.DEBUG, TAG, "performPause")
            mProgressNotify.report()
        }
        mProgressNotify.stopReport()
        super.pause()
    }

    /**
     * Reporting and the sleep-timer resume only when a proxy exists, and only after the base
     * resume has run.
     */
    override fun resume() {
        WRLog.tts(Log.DEBUG, TAG, "resume:")
        super.resume()
        if (mProxy != null) {
            mProgressNotify.startReport()
            LectureAndTTSTimeOffDeploy.getInstance().resume()
        }
    }

    /**
     * Highlights the first range whose start and end differ from what the broadcaster currently
     * shows. A matching range is also re-highlighted when the broadcaster is paused, or when the
     * bag has a turnCharPos that first + progressNumber reaches. A progressNumber outside the
     * bag's text skips every range, so nothing is highlighted.
     */
    override fun highLightTTSBag(currentBag: TTSBag, progressNumber: Int) {
        val currentBagRanges = currentBag.ranges
        for (textRange in currentBagRanges) {
            if (progressNumber < 0 || progressNumber >= currentBag.text!!.length) {
                continue
            }
            val pair = getHighLightStartEnd(currentBag, textRange.start, textRange.end)
            if (!mHighLightBroadcaster!!.paused
                    && mHighLightBroadcaster!!.highLightPosition.first == pair.first
                    && mHighLightBroadcaster!!.highLightPosition.last == pair.second
                    && (-1 == currentBag.turnCharPos || pair.first + progressNumber < currentBag.turnCharPos)) {
                continue
            }
            mHighLightBroadcaster!!.startHighLight(currentBag, pair.first, pair.second)
            break
        }
    }

    /**
     * Builds a placeholder bag with zero offsets, keyed by the current maker's book and chapter,
     * only to identify what to pause.
     */
    override fun pauseHighLight() {
        val bag = TTSBookBag(BookTTSAudioKey(mTTSBagMaker.bookId ?: "", mTTSBagMaker.chapterUid),
                0, 0, false)
        mHighLightBroadcaster!!.pauseHighLight(bag)
    }

    /**
     * Same placeholder as pauseHighLight, but with the final constructor flag set to true.
     */
    override fun stopHighLight() {
        val bag = TTSBookBag(BookTTSAudioKey(mTTSBagMaker.bookId ?: "", mTTSBagMaker.chapterUid),
                0, 0, false, null, null, null, null, true)
        mHighLightBroadcaster!!.stopHighLight(bag)
    }

    /**
     * Always returns true. With a known playTranslation, offline translate positions and a
     * duration of at least 1, it snaps to the start of a bag; otherwise it seeks to the raw
     * character position. Both paths restart through stopInPos.
     */
    override fun seekTo(duration: Long): Boolean {
        stopForChange {
            val chapter = WRKotlinService.of(ChapterService::class.java).getChapter(progress.bookId, progress.chapterUid)
            val speed = TTSService.blockingGetTTSSpeed(progress.bookId, null).first
            val audioData = TTSAudioLoadService.getCurOfflineLoader(BookTTSAudioKey(progress.bookId, progress.chapterUid))
            val offlineTranslatePos = audioData?.translatePos
            val playTranslation = this.playTranslation
            if (playTranslation != null && offlineTranslatePos != null && duration >= 1) {
                // The flag passed to timeToWorld is the inverse of playTranslation here.
                val charPos = timeToWorld(duration.toInt(), speed, !playTranslation)
                // Finds the first entry whose offset lies beyond the target. Example: offsets
                // [100, 250, 400] and charPos 180 give index 1, so playback restarts at
                // bags[1].start. No match gives -1, which falls back to the first bag.
                val index = offlineTranslatePos.indexOfFirst {
                    charPos < if (playTranslation) it.translateOffset else it.notTranslateOffset
                }
                val data = audioData!!.bags
                val bag = if (index < 0) data.first() else data[index]
                WRLog.tts(Log.INFO, TAG, "seekTo: posInChar = $charPos ,duration=$duration $index $playTranslation")
                if (chapter != null) {
                    stopInPos(chapter, bag.start)
                }
                if (chapter == null) {
                    WRLog.tts(Log.ERROR, TAG, "chapter is null,$progress")
                }
            } else {
                // the flag is set for a non-blank title that contains neither CJK characters nor digits
                val charPos = timeToWorld(duration.toInt(), speed,
                        chapter?.title?.let {
                            it.isBlank() || it.find { it in '一'..'龥' } != null
                        } == false && chapter?.title?.let {
                            it.isNotEmpty() && it.find { it.isDigit() } != null
                        } == false
                )
                WRLog.tts(Log.INFO, TAG, "seekTo: posInChar = $charPos ,duration=$duration")
                if (chapter != null) {
                    stopInPos(chapter, charPos)
                }
                if (chapter == null) {
                    WRLog.tts(Log.ERROR, TAG, "chapter is null,$progress")
                }
            }
        }
        return true
    }

    /**
     * Jumps back by 15000 in the units of elapsed and starts playback directly through startInPos.
     * The value is not clamped here, so near the chapter start a negative duration reaches
     * timeToWorld.
     */
    override fun foreBack() {
        stopForChange {
            val chapter = WRKotlinService.of(ChapterService::class.java)
                    .getChapter(progress.bookId, progress.chapterUid)
            val speed = TTSService.blockingGetTTSSpeed(progress.bookId, null).first
            val duration = elapsed - 15000
            // the flag is set for a non-blank title that contains neither CJK characters nor digits
            val charPos = timeToWorld(duration, speed,
                    chapter?.title?.let {
                        it.isBlank() || it.find { it in '一'..'龥' } != null
                    } == false && chapter?.title?.let {
                        it.isNotEmpty() && it.find { it.isDigit() } != null
                    } == false
            )
            WRLog.tts(Log.INFO, TAG, "seekTo: posInChar = $charPos ,duration=$duration")
            if (chapter != null) {
                startInPos(chapter, charPos)
            }
            if (chapter == null) {
                WRLog.tts(Log.ERROR, TAG, "chapter is null,$progress")
            }
        }
    }

    /**
     * Mirror of foreBack: 15000 ahead of elapsed, restarted through startInPos.
     */
    override fun foreAhead() {
        stopForChange {
            val chapter = WRKotlinService.of(ChapterService::class.java)
                    .getChapter(progress.bookId, progress.chapterUid)
            val speed = TTSService.blockingGetTTSSpeed(progress.bookId, null).first
            val duration = elapsed + 15000
            // the flag is set for a non-blank title that contains neither CJK characters nor digits
            val charPos = timeToWorld(duration, speed,
                    chapter?.title?.let {
                        it.isBlank() || it.find { it in '一'..'龥' } != null
                    } == false && chapter?.title?.let {
                        it.isNotEmpty() && it.find { it.isDigit() } != null
                    } == false
            )
            WRLog.tts(Log.INFO, TAG, "seekTo: posInChar = $charPos ,duration=$duration")
            if (chapter != null) {
                startInPos(chapter, charPos)
            }
            if (chapter == null) {
                WRLog.tts(Log.ERROR, TAG, "chapter is null,$progress")
            }
        }
    }

    /**
     * Three outcomes. A paused player on the same chapter resumes when the position matches or is
     * -1. A playing player at the same chapter and position does nothing. Anything else reloads
     * through checkChapter.
     */
    override fun start() {
        val mState = mState
        val currentAudioItem = currentAudioItem
        val currentBookId = currentAudioItem.bookId
        val currentChapterUid = currentAudioItem.chapter?.chapterUid
        val currentChapterPosInChar = currentAudioItem.chapterPosInChar
        val bookId = progress.bookId
        val chapterUid = progress.chapterUid
        val chapterPosInChar = progress.chapterPosInChar
        WRLog.tts(Log.DEBUG, TAG, "start: mState: $mState, currentAudioItem: $currentBookId-$currentChapterUid-$currentChapterPosInChar, progress: $bookId-$chapterUid-$chapterPosInChar")
        if (this@TTSBookPlayer.mState === AudioPlayState.Paused && currentAudioItem.chapter != null
                && (progress.chapterUid == currentAudioItem.chapter!!.chapterUid
                        && (currentAudioItem.chapterPosInChar == -1
                        || progress.chapterPosInChar == currentAudioItem.chapterPosInChar))) {
            resume()
            return

        }
        if (isPlaying && currentAudioItem.chapter != null
                && progress.chapterUid == currentAudioItem.chapter!!.chapterUid
                && progress.chapterPosInChar == currentAudioItem.chapterPosInChar) {
            return
        }
        progress.bookId = currentAudioItem.chapter?.bookId ?: ""
        // A null chapter stores uid 0; checkChapter then returns early for the null chapter.
        progress.chapterUid = if (currentAudioItem.chapter == null) 0 else currentAudioItem.chapter!!.chapterUid
        progress.chapterPosInChar = currentAudioItem.chapterPosInChar
        progress.loading = true
        this@TTSBookPlayer.mState = AudioPlayState.Loading
        notifyStateChanged(6, null)
        // A stored position of -1 is clamped to 0 for the actual start, while progress keeps -1.
        checkChapter(currentAudioItem.chapter, Math.max(currentAudioItem.chapterPosInChar, 0))
    }

    /**
     * Derived from progress, the book's speed and playTranslation, in the same way as elapsed.
     */
    fun getDuration(): Int {
        return duration(progress, bookSpeed, playTranslation)
    }

    override val elapsed: Int
        get() = elapsed(progress, bookSpeed, playTranslation)

    /**
     * Downloaded chapters that need no payment are prepared synchronously and return just(0),
     * which completes at once. Otherwise each subscription loads the chapter on the background
     * scheduler and prepares the maker before emitting 0. Load errors are forwarded to the
     * subscriber before the inner onErrorResumeNext swallows them.
     */
    private fun prepareChapter(bookId: String, chapterUid: Int, chapterCostMoney: Boolean): Observable<Int> {
        if (!chapterCostMoney && BookStorage.isChapterDownload(bookId, chapterUid)) {
            mTTSBagMaker.prepare(bookId, chapterUid)
            return Observable.just(0)
        }
        return Observable.create { subscriber ->
            WRLog.tts(Log.DEBUG, TAG, "prepareChapter bookId:$bookId chapterUid:$chapterUid")
            WRKotlinService.of(ChapterService::class.java)
                    .loadChapter(bookId, chapterUid, "", false)
                    .doOnError { e -> subscriber.onError(e) }
                    .doOnCompleted {
                        mTTSBagMaker.prepare(bookId, chapterUid)
                        subscriber.onNext(0)
                        subscriber.onCompleted()
                    }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { _ -> Observable.empty() }
                    .subscribe()
        }
    }

    /**
     * The answer comes from whichever maker choiceBagMaker last selected.
     */
    fun percent(bookId: String, chapterUid: Int, posInChar: Int): Int {
        return mTTSBagMaker.percent(bookId, chapterUid, posInChar)
    }

    /**
     * Always uses the static TTSBookBagMaker summary, regardless of which maker is current.
     */
    fun summary(bookId: String, chapterUid: Int, posInChar: Int): String {
        return TTSBookBagMaker.summary(bookId, chapterUid, posInChar)
    }

    /**
     * Progress reporting starts only when a proxy exists.
     */
    override fun realStart() {
        super.realStart()
        if (mProxy != null) {
            mProgressNotify.startReport()
        }
    }

    /**
     * Hands in the progress notifier (the lecture iterator's). Every player shares one notifier,
     * bound to the watchers once; TTSProgressReportNotify is a single object, so this keeps it.
     */
    fun setMProgressNotify(notify: TTSProgressReportNotify) {
        // Writes the companion field, so every player instance switches to this notifier.
        mProgressNotify = notify
    }

    companion object {
        private val TAG = "TTSBookPlayer"
        private val mContext: Application = WRApplicationContext.sharedContext()
        /**
         * Shared by all instances through the companion. Only this initial value is bound to
         * Watchers.
         */
        private var mProgressNotify = TTSProgressReportNotify

        init {
            // Runs once, when the companion is first initialized.
            Watchers.bind(mProgressNotify)
        }
    }
}
