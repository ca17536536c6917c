/*
 * Builds text-to-speech playback bags for a book chapter from segment info loaded on the server
 * side, and falls back to the superclass's own generation when that load fails. setDataInPos
 * records the start offset and starts an async loader fetch. generate then waits up to five
 * seconds for that fetch in a coroutine and fills the speaking bags from the result. Once
 * errorHappen is set, generate and nextBag keep delegating to the superclass until resetData or
 * setDataInPos clears it. nextBag drops the finished bag and then plays the next one, stops,
 * speaks an end alert or moves on to another chapter.
 */
package com.tencent.calvaza.tts.bagmaker

import android.util.Log
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.model.TTSService
import com.tencent.calvaza.tts.watcher.TTSTurnWatcher
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import moai.core.watcher.Watchers
import rx.Observable

class TTSBookBackEndBagMaker(playTranslation: Boolean?) : TTSBookBagMaker(playTranslation) {

    companion object {
        private const val TAG = "TTSBookBackEndBagMaker"
    }

    /**
     * Character offset in the chapter where playback starts; generate passes it to
     * setSpeakingBagsByLoader.
     */
    private var mStartPosInChar = 0

    /**
     * Marked volatile because it is written by setDataInPos and read inside the coroutine launched
     * by generate.
     */
    @Volatile var loaderFuture: Deferred<TTSAudioLoader?>? = null
        private set
    @Volatile var isLoaded = false
        private set
    private var errorHappen = false

    override fun prepare(bookId: String, chapterUid: Int) {
        WRKotlinService.of<TTSService>().prepareSegInfo(bookId, chapterUid)
    }

    override fun resetData() {
        super.resetData()
        errorHappen = false
    }

    override fun setDataInPos(bookId: String, chapterUid: Int, chapterPosInChar: Int) {
        super.setDataInPos(bookId, chapterUid, chapterPosInChar)
        mStartPosInChar = chapterPosInChar
        errorHappen = false
        isLoaded = false
        // The fetch starts here so that generate only has to await it; each call replaces the
        // future and clears isLoaded.
        loaderFuture = TTSAudioLoadService.loadOnlineAsync(bookId, chapterUid)
    }

    override fun generate() {
        val bookId = mBookId
        // A missing book id or an earlier failure sends generation straight to the superclass.
        if (errorHappen || bookId == null) {
            super.generate()
            return
        }
        // Only one generate runs at a time; a concurrent call returns without doing anything.
        if (!generating.compareAndSet(false, true)) {
            return
        }
        loginStatusScope.launch {
            var loader: TTSAudioLoader? = null
            // The future is read once, so a setDataInPos during the wait does not change which
            // load is awaited.
            val future = loaderFuture
            if (future != null) {
                try {
                    // After 5000 ms withTimeout throws, and the catch logs it and leaves loader
                    // null, so a slow load takes the same fallback path as a failed one.
                    loader = withTimeout(5000L) { future.await() }
                } catch (t: Throwable) {
                    WRLog.tts(Log.WARN, TAG, "generate: load seg info failed", t)
                }
            }

            if (loader == null) {
                generating.set(false)
                WRLog.tts(Log.WARN, TAG, "generate: no loader")
                errorHappen = true
                mSpeakingBags.clear()
                // Drops this chapter's cached segment info before delegating to the superclass.
                WRKotlinService.of<TTSService>().clearSegInfoCache(bookId, mChapterUid)
                super@TTSBookBackEndBagMaker.generate()
                return@launch
            }
            isLoaded = true
            setSpeakingBagsByLoader(mStartPosInChar, loader)
            generating.set(false)
        }
    }


    override fun nextBag() {
        if (errorHappen) {
            super.nextBag()
            return
        }
        val lastBag = currentBag as TTSBookBag?
        if (lastBag != null) {
            // Removing the finished bag means that currentBag, read again below, gives the
            // following bag.
            mSpeakingBags.remove(lastBag)
        }
        currentBag
        val isLastChapter = mIsLastChapter
        val size = mSpeakingBags.size
        val listenUid = LectureAndTTSTimeOffDeploy.getInstance().listenFinishPlayItem
        WRLog.tts(Log.INFO, TAG, "nextBag lastBag:$lastBag mIsLastChapter:$isLastChapter mSpeakingBagsSize:$size"
                + " listenUid:" + listenUid)
        // The max-free check runs before anything else, so it stops playback even when bags
        // remain.
        if (this.currentBag?.isChapterMaxFreeInfo == true || lastBag?.isChapterMaxFreeInfo == true) {
            callback?.stop()
            AudioPlayService.maxFreeInfoItemAction()
        } else if (!mSpeakingBags.isEmpty()) {
            val bag = this.currentBag
            if (bag != null) {
                callback?.start(bag)
                preloadNextText()
            }
        } else if (lastBag?.isLast == true) {
            val iterator = AudioPlayService.getGlobalContext()?.curAudioIter as? TTSAudioIterator
            val order = iterator?.order
            // Alerts play only for the last chapter with order 0 or the first chapter with order
            // 1; any other case goes on to onChapterPlayEnd.
            if ((mIsLastChapter && order == 0) || (mIsFirstChapter && order == 1)) {
                callback?.stop()
                // Trial books always get the trial-end alert, while bags whose bookType is
                // BOOK_TYPE_MP_ARTICLE get no alert.
                if (mIsTrailBook) {
                    callback?.speak(TTSAlertVoiceLoader.AlertType.TRIAL_END)
                } else if (lastBag.bookType != BookHelper.BOOK_TYPE_MP_ARTICLE) {
                    if (mBookFinished) {
                        callback?.speak(TTSAlertVoiceLoader.AlertType.BOOK_FINISHED)
                    } else if (mIsSoldOut) {
                        callback?.speak(TTSAlertVoiceLoader.AlertType.TRIAL_END)
                    } else {
                        callback?.speak(TTSAlertVoiceLoader.AlertType.ADD_TO_SHELF)
                    }
                }
                Watchers.of(TTSTurnWatcher::class.java).lastBookBag(lastBag.bookId, lastBag.chapterUid)
            } else {
                // onChapterPlayEnd runs on a background scheduler, and any error is only logged.
                Observable.just(Unit).subscribeOn(WRSchedulers.background()).subscribe({
                    onChapterPlayEnd(lastBag)
                }, {
                    WRLog.tts(Log.ERROR, TAG, "next chapter failed", it)
                })
            }
        } else {
            callback?.stop()
        }
    }
}
