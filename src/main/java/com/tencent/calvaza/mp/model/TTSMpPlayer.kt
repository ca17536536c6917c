/*
 * Plays text-to-speech for an mp article, identified by a bookId and reviewId held in
 * TTSMpBagMaker, on top of TTSPlayer. Seek and start methods first give the bag maker a character
 * position, then call realStart or updateProgress, which leads to bag generation. The bag maker
 * reports back through an anonymous AbstractProxyTTSBagCallback, which hands each bag to mProxy
 * and moves mState to Playing with notification code 1. Position changes run as lambdas passed to
 * stopForChange. setMpData must supply a bookId before realStart, or only the callback fires and
 * the parent start is skipped.
 */
package com.tencent.calvaza.mp.model

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.tts.AudioChangeWatcher
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.tts.TTSHighLightBroadcaster
import com.tencent.calvaza.tts.TTSInterface
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.bagmaker.TTSBagMaker
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.convertFromBag
import com.tencent.calvaza.tts.model.timeToWorld
import com.tencent.calvaza.util.WRLog
import java.util.Objects
import moai.core.watcher.Watchers

@StabilityInferred(parameters = 0)
public class TTSMpPlayer(
    override val mpListType: MpListType?,
    callback: ((String) -> Unit)? = null
) : TTSPlayer() {
    public override val mTTSBagMaker: TTSMpBagMaker = TTSMpBagMaker()
    /**
     * Receives the reviewId (or an empty string) when realStart has no bookId, and an empty string
     * just before a normal start.
     */
    private val callback: ((String) -> Unit)?

    init {
        this.callback = callback
    }

    /**
     * Re-read on every access through a blocking call that uses the current book and list type; it
     * is the speed used to turn milliseconds into text positions.
     */
    private val curSpeed: Int
        get() = TTSService.blockingGetTTSSpeed(this.mTTSBagMaker.bookId, this.mpListType).first
                            
    /**
     * Moves the bag maker to a character offset and starts from there.
     */
    private fun startInPos(posInChar: Int) {
        this.mTTSBagMaker.updateCurrentSeekPosition(posInChar)
        realStart()
    }

    /**
     * Each call points the proxy's callback at this player and installs a fresh bag callback
     * before generating the bag, so later bags report to the current state.
     */
    private fun updateProgress() {
        val mProxy: TTSInterface? = this.mProxy
        if (mProxy != null) {
                mProxy.callBack = this
            }
        this.mTTSBagMaker.callback =
            object :
                TTSBagMaker.AbstractProxyTTSBagCallback(
                    this.mProxy,
                    mpListType
                ) {
                // Emits state code 5; generateBagEnd also falls back to this when there is no
                // current bag.
                public override fun checkNext() {
                        notifyStateChanged(5, null)
                    }

                public override fun generateBagEnd() {
                        if (curTTSBag != null) {
                            // Fills progress from the finished bag, then refreshTTSAudioItem
                            // copies the sentence position into currentAudioItem before code 6 is
                            // sent.
                            convertFromBag(progress, curTTSBag, this@TTSMpPlayer.playTranslation
                            )
                            refreshTTSAudioItem()
                            Objects.toString(this@TTSMpPlayer.mState)
                            notifyStateChanged(6, null)
                            // After a 10 ms delay on the main looper, a state still Paused is
                            // lowered to Stop.
                            Handler(Looper.getMainLooper())
                                .postDelayed(
                                    {
                                        if (this@TTSMpPlayer.mState === AudioPlayState.Paused) {
                                            this@TTSMpPlayer.mState = AudioPlayState.Stop
                                            Objects.toString(this@TTSMpPlayer.mState)
                                        }
                                    },
                                    10L
                                )
                            val proxy: TTSInterface? = this@TTSMpPlayer.mProxy
                            if (proxy != null) {
                                    invokeLog()
                                    // The completion lambda sets Playing and sends code 1;
                                    // preloadInitText is requested right after the start call,
                                    // without waiting for it.
                                    proxy.start(
                                        curTTSBag!!,
                                        this@TTSMpPlayer.mpListType,
                                        "TTSMpPlayer generateBagEnd",
                                        null
                                    ) {
                                        this@TTSMpPlayer.mState = AudioPlayState.Playing
                                        notifyStateChanged(1, null)
                                    }
                                    this@TTSMpPlayer.mTTSBagMaker.preloadInitText()
                                }
                        } else {
                            checkNext()
                        }
                    }

                public override fun speak(type: TTSAlertVoiceLoader.AlertType) {
                        this@TTSMpPlayer.speak(type)
                    }

                public override fun start(bag: TTSBag) {
                        invokeLog()
                        val proxy: TTSInterface? = this@TTSMpPlayer.mProxy
                        if (proxy != null) {
                                proxy.start(
                                    bag,
                                    this@TTSMpPlayer.mpListType,
                                    "TTSMpPlayer callback start",
                                    null
                                ) {
                                    // Only a real change to Playing is notified, so bags that
                                    // follow one another do not repeat code 1.
                                    if (this@TTSMpPlayer.mState !== AudioPlayState.Playing) {
                                        this@TTSMpPlayer.mState = AudioPlayState.Playing
                                        notifyStateChanged(1, null)
                                    }
                                }
                            }
                    }

                // Stopping is passed to every AudioChangeWatcher registered with Watchers, marked
                // as coming from the System source.
                public override fun stop() {
                        (Watchers.of(
                            AudioChangeWatcher::class.java
                        )).stopVoice(AudioChangeWatcher.From.System)
                    }
            }
        generateTTSBag()
    }

    /**
     * The target time is the elapsed time plus 15000 ms, turned into a text position at curSpeed;
     * for example, elapsed 30000 gives 45000 ms.
     */
    public override fun foreAhead() {
        // skip forward 15 seconds
        stopForChange(
            {
                this.mTTSBagMaker.updateCurrentSeekPosition(
                    timeToWorld(
                        this@TTSMpPlayer.elapsed + 15000,
                        this@TTSMpPlayer.curSpeed,
                        false
                    )
                )
                realStart()
            }
        )
    }

    /**
     * The target time is the elapsed time minus 15000 ms; elapsed 10000 gives -5000, which is
     * passed to timeToWorld unchanged.
     */
    public override fun foreBack() {
        // skip back 15 seconds
        stopForChange(
            {
                this.mTTSBagMaker.updateCurrentSeekPosition(
                    timeToWorld(
                        this@TTSMpPlayer.elapsed - 15000,
                        this@TTSMpPlayer.curSpeed,
                        false
                    )
                )
                realStart()
            }
        )
    }

    public override fun generateTTSBag() {
        this.mTTSBagMaker.generateMpTTSText()
    }

    /**
     * When there is a list type, speed is looked up with a null bookId, so it depends only on
     * mpListType; otherwise the parent value is used.
     */
    public override val bookSpeed: Int get() {
        val mpListType: MpListType? = this.mpListType
        return if (mpListType != null) {
                TTSService.blockingGetTTSSpeed(
                    null,
                    mpListType
                ).first
            } else {
                super.bookSpeed
            }
    }

    /**
     * Highlights the first range that holds progressNumber, with start included and end excluded;
     * for range 10–20, progress 10 matches and 20 does not.
     */
    public override fun highLightTTSBag(currentBag: TTSBag, progressNumber: Int) {
        for (range in currentBag.ranges) {
            if (progressNumber < range.start || progressNumber >= range.end) {
                continue
            }
            val highLightStartEnd =
                getHighLightStartEnd(
                    currentBag,
                    range.start,
                    range.end
                )
            // If the broadcaster already shows this utterance with the same bounds, it is not sent
            // again, so repeated progress inside one range causes no new highlight.
            if (mHighLightBroadcaster.utteranceId == currentBag.utteranceId && mHighLightBroadcaster.highLightPosition.first == highLightStartEnd.first && mHighLightBroadcaster.highLightPosition
                    .last == highLightStartEnd.second
            ) {
                continue
            }
            val mHighLightBroadcaster: TTSHighLightBroadcaster =
                this.mHighLightBroadcaster
            mHighLightBroadcaster.startHighLight(
                currentBag,
                highLightStartEnd.first,
                highLightStartEnd.second
            )
            // Only one range is highlighted for each progress update.
            break
        }
    }

    /**
     * The timer pause depends on isPlaying as it stands after the parent's onPause has run, and
     * needs a proxy.
     */
    public override fun onPause(utteranceId: String?) {
        super.onPause(utteranceId)
        if (isPlaying && this.mProxy != null) {
                WRLog.log(
                    3,
                    "TTSMpPlayer",
                    "performPause"
                )
                LectureAndTTSTimeOffDeploy.getInstance().pause()
            }
    }

    public override fun onProgress(utteranceId: String?, progressNumber: Int) {
        super.onProgress(utteranceId, progressNumber)
        // Kept as an offset inside the sentence; refreshTTSAudioItem adds it to sentenceProgress,
        // so 120 plus 8 gives chapterPosInChar 128.
        this.progress.sentencePosOffset = progressNumber
    }

    /**
     * Without a bookId, the callback gets the reviewId and the parent start is skipped.
     */
    public override fun realStart() {
        WRLog.log(4, "TTSMpPlayer", "realStart: " + this.mTTSBagMaker.bookId + " " + this.currentAudioItem.reviewId)
        if (mTTSBagMaker.bookId == null) {
            val callback: ((String) -> Unit)? = this.callback
            if (callback != null) {
                        val reviewId: String? = mTTSBagMaker.reviewId
                        // A null reviewId is reported as an empty string.
                        callback.invoke(if (reviewId != null) reviewId else "")
                    }
            return
        }
        this.callback?.invoke("")
        super.realStart()
    }

    public override fun refreshTTSAudioItem() {
        // The position is written only when progress belongs to the same book as the current item,
        // so one book's offset never goes into another book's item.
        if (this.currentAudioItem.bookId == this.progress.bookId) {
                this.currentAudioItem.chapterPosInChar =
                    progress.sentenceProgress + progress.sentencePosOffset
            }
    }

    public override fun resume() {
        super.resume()
        if (mProxy != null) {
                LectureAndTTSTimeOffDeploy.getInstance().resume()
            }
    }

    /**
     * The duration in milliseconds is truncated to Int and turned into a position; unlike the
     * other seeks this uses updateProgress, and it returns true in every case.
     */
    public override fun seekTo(duration: Long): Boolean {
        stopForChange(
            {
                this.mTTSBagMaker.updateCurrentSeekPosition(
                    timeToWorld(
                        duration.toInt(),
                        this@TTSMpPlayer.curSpeed,
                        false
                    )
                )
                this.updateProgress()
            }
        )
        return true
    }

    /**
     * Takes a position directly in characters, with no speed conversion.
     */
    public fun seekToWord(word: Int): Boolean {
        stopForChange(
            {
                this.mTTSBagMaker.updateCurrentSeekPosition(word)
                realStart()
            }
        )
        return true
    }

    public fun setMpData(bookId: String, reviewId: String, lastAudio: Boolean) {
        WRLog.log(
            3,
            "TTSMpPlayer",
            "setMpData: $bookId-$reviewId $lastAudio"
        )
        this.mTTSBagMaker.setMpData(bookId, reviewId, lastAudio)
    }

    /**
     * A paused player resumes, and a playing one does nothing; otherwise progress is loaded from
     * currentAudioItem, state goes to Loading and code 6 is sent.
     */
    public override fun start() {
        WRLog.log(4, "TTSMpPlayer", "start: " + this.mTTSBagMaker.bookId + " " + this.currentAudioItem.reviewId)
        if (mState === AudioPlayState.Paused) {
            resume()
            return
        }
        if (isPlaying) {
            return
        }
        this.progress.bookId = currentAudioItem.bookId ?: ""
        this.progress.loading = true
        this.progress.sentenceProgress = currentAudioItem.chapterPosInChar
        this.mState = AudioPlayState.Loading
        notifyStateChanged(6, null)
        stopForChange(
            {
                // A positive saved position is given to the bag maker through startInPos; with
                // zero, the bag maker keeps whatever seek position it already has.
                if (this@TTSMpPlayer.progress.sentenceProgress > 0) {
                    startInPos(this@TTSMpPlayer.progress.sentenceProgress)
                }
                realStart()
            }
        )
    }

    /**
     * Clears highlighting with an empty bag built from the current ids, using an empty string
     * where an id is null.
     */
    public override fun stopHighLight() {
        this.mHighLightBroadcaster.stopHighLight(
            TTSMpBag(
                MpTTSAudioKey(
                    this.mTTSBagMaker.bookId ?: "",
                    this.mTTSBagMaker.reviewId ?: ""
                ),
                0,
                0
            )
        )
    }

    /**
     * Only stores the position; nothing starts until a start or seek call.
     */
    public fun updateCurrentSeekPosition(pos: Int) {
        this.mTTSBagMaker.updateCurrentSeekPosition(pos)
    }

    public companion object {
        private const val TAG = "TTSMpPlayer"
    }
}
