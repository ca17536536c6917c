/*
 * Supplies the TTS bag queue for a single MP review. setMpData resets state and starts an
 * asynchronous load of the review's audio data. updateCurrentSeekPosition records a character
 * offset, and generateMpTTSText awaits the load on the IO dispatcher and fills the speaking queue
 * from that offset. nextBag then drops each finished bag and either starts the next one or, once
 * the queue is empty, chooses between stopping and asking the callback for the next item.
 * setMpData must run before generateMpTTSText, because without a loader future a generation run
 * only clears its flag and returns.
 */
package com.tencent.calvaza.mp.model

import android.util.Log
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.ds.dataSourceScope
import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.player.ReviewPlayItem
import com.tencent.calvaza.ds.tts.MpTTSAudioKey
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.tts.bagmaker.TTSBagMaker
import com.tencent.calvaza.util.WRLog

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class TTSMpBagMaker : TTSBagMaker() {
  @Volatile
  private var key: MpTTSAudioKey? = null
  @Volatile
  private var loaderFuture: Deferred<TTSAudioLoader?>? = null
  private var posInStart = 0
  private var mIsLastAudio = false
  val bookId: String?
    get() {
      return key?.bookId
    }
  val reviewId: String?
    get() {
      return key?.reviewId
    }
  class TTSText {
    var text = ""
    var index = 0
    var startPos = 0
  }
  /**
   * Prevents overlapping generation runs. It is reset on both exit paths of the coroutine so later
   * calls can start again.
   */
  private val generating = AtomicBoolean(false)
  fun generateMpTTSText() {
    WRLog.log(Log.INFO, TAG, "generateMpTTSText: ${generating.get()}")
    if (!generating.compareAndSet(false, true)) return
    dataSourceScope.launch(dispatcher.io) {
      // Suspends until the load started in setMpData finishes. A missing future and a null loader
      // both end the run.
      val loader = loaderFuture?.await()
      WRLog.log(Log.INFO, TAG, "generateMpTTSText: ${loader!=null} mCurIndex:$posInStart")
      if (loader == null) {
        generating.set(false)
        return@launch
      }
      // Offsets below 1 mean playback from the start, so every bag is queued.
      if (posInStart < 1) {
        setSpeakingBags(loader.bags)
      } else {
        // skip the bags before the seek position, keep everything from the first one at or after it
        var hadInsert = false
        // With bag starts 0, 40 and 80 and posInStart 50, the bags at 0 and 40 are dropped and 80
        // onward is kept. Once one bag passes, hadInsert keeps every later bag regardless of its
        // start.
        val filter = loader.bags.filter{
          if (it.start < posInStart && !hadInsert) {
            return@filter false
          }
          hadInsert = true
          return@filter true
        }
        // If the seek lies past every bag's start, only the last bag is queued so there is still
        // something to speak.
        setSpeakingBags(filter.ifEmpty {
          loader.bags.lastOrNull()?.let { SingleList.toSingleList(it) } ?: emptyList()
        })
      }
      generating.set(false)
    }
  }

  /**
   * Runs when a bag finishes: it removes that bag and, if any remain, hands the current bag to the
   * callback and preloads the following text.
   */
  public override fun nextBag() {
    // The finished bag is held in a local because the end-of-queue checks below still need it
    // after removal.
    val currentBag = currentBag
    if (currentBag != null) {
      mSpeakingBags.remove(currentBag)
    }
    if (!mSpeakingBags.isEmpty()) {
      this.currentBag?.let {
        callback?.start(it)
        preloadNextText()
      }
      return
    }
    // The queue is empty after the review's last bag: stop if this is the last audio, otherwise
    // check the listen-finish timer before moving on.
    if (currentBag is TTSMpBag && currentBag.isLast) {
      if (mIsLastAudio) {
        callback?.stop()
        return
      }
      LectureAndTTSTimeOffDeploy.getInstance().listenFinishPlayItem.let {
        // A finish item naming this exact book and review means the timed stop is due, so playback
        // stops, the timer status is cleared and the global button is hidden.
        if (it is ReviewPlayItem &&
            it.bookId == currentBag.bookId &&
            it.reviewId == currentBag.reviewId){
          callback?.stop()
          LectureAndTTSTimeOffDeploy.getInstance().clearStatus()
          AudioPlayService.setGlobalButtonShow(false)
          return
        }
      }
      callback?.checkNext()
      return
    }
    // An empty queue without a last MP bag also defers to checkNext.
    callback?.checkNext()
  }

  /**
   * Starts a new review from offset 0 with an empty queue. The new loader future replaces any
   * earlier one.
   */
  fun setMpData(bookId: String, reviewId: String, lastAudio:Boolean) {
    WRLog.log(Log.INFO, TAG, "setMpData: $bookId $reviewId $lastAudio")
    posInStart = 0
    mIsLastAudio = lastAudio
    mSpeakingBags.clear()
    loaderFuture = TTSAudioLoadService.loadMpAsync(bookId, reviewId)
    key = MpTTSAudioKey(bookId, reviewId)
  }

  /**
   * Only stores the offset; it takes effect on the next generateMpTTSText run.
   */
  fun updateCurrentSeekPosition(posInStart: Int) {
    WRLog.log(Log.INFO, TAG, "seek to posInChar: $posInStart")
    this.posInStart = posInStart
  }

  companion object {
    private const val TAG = "TTSMpBagMaker"
  }
}
