/*
 * Handles taps on the text-to-speech highlight. Touch events are forwarded to a
 * ReaderGestureDetector. Its click callback maps the tap to a character position on the page and,
 * if that position lies in the current TTS highlight range, toggles playback. Every TouchInterface
 * method simply delegates to the detector, so the order of calls follows the detector's own rules.
 * cachePositionInfo is shared across taps and is only meaningful right after coordinate2Position
 * has filled it.
 */
package com.tencent.calvaza.reader.container.touch

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.ds.widget.WRPlayerAppWidgetContextApi
import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Node
import com.tencent.calvaza.reader.domain.PositionType
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import kotlin.ranges.IntRange
import moai.feature.Features

class TTSHighlightTouch(context: Context, val pageView: PageView) : TouchInterface {
    private val TAG = "TTSHighlightTouch"
    /**
     * Reused for every tap so hit-testing allocates nothing; read it only after
     * coordinate2Position has written into it.
     */
    private val cachePositionInfo = Node.PositionInfo()
    //  动作的判断委托给ReaderGestureDetector
    private val delegateDetector: ReaderGestureDetector = ReaderGestureDetector(context, "HighLightTouch").apply {
        setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            override fun onClick(ev: MotionEvent?): Boolean {
                ev ?: return false
                // The click is consumed only when it lands on the highlight; any other tap returns
                // false and leaves the event unconsumed.
                isTouchAtHighlight(ev)?.let {
                    touchHighLight(it)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Returns the highlight range when the tapped character index lies inside it. Returns null
     * when there is no action handler or no highlight, when the tap is outside the page text, or
     * when it misses the range.
     */
    private fun isTouchAtHighlight(ev: MotionEvent): IntRange? {
        val highLightPair = pageView.actionHandler?.getTTSHighLight()
        val highLightRange = highLightPair?.first ?: return null
        val highLightUIPosition = pageView.let {
            // Subtracting the content margins turns view coordinates into page-content
            // coordinates; for example, ev.x 120 with a left margin of 40 gives touchX 80.
            val touchX = (ev.x - it.mContentLeftMargin).toInt()
            val touchY = (ev.y - it.mContentTopMargin).toInt()
            when (it.page.coordinate2Position(touchX, touchY, cachePositionInfo)) {
                PositionType.INNER -> cachePositionInfo.uiPosInChar
                else -> {
                    WRLog.log(Log.DEBUG, TAG, "isTouchAtHighlight: not touch in page $touchX/$touchY")
                    return null
                }
            }
        }
        WRLog.log(Log.DEBUG, TAG, "isTouchAtHighlight: range:$highLightRange, hit:$highLightUIPosition highlightType:$highLightRange")
        // For example, a range of 10..25 with a hit at 12 returns 10..25, while a hit at 30
        // returns null.
        return if (highLightRange.contains(cachePositionInfo.uiPosInChar)) highLightRange else null
    }

    override fun cancel() {
        delegateDetector.cancel()
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return delegateDetector.interceptTouch(ev)
    }

    override fun iteratorIntercept(ev: MotionEvent): Boolean {
        return delegateDetector.iteratorIntercept(ev)
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        return delegateDetector.onLogicTouchEvent(ev)
    }

    override fun resetTouch() {
        delegateDetector.resetTouch()
    }


    /**
     * Decides whether to pause or resume. If the current audio item belongs to this page's book
     * and is playing, it shows a toast, toggles playback and returns. If it belongs to the same
     * book and is not playing, resuming is skipped silently when an upload book requires
     * membership and the user has no valid paid card. In every other case, including no audio
     * item, another book or an empty bookId, it toggles playback.
     */
    fun touchHighLight(highLightUIRange: IntRange) {
        val isUploadNoMemberCard = AudioPlayService.getCurrentAudioItem()?.let {
            val ttsPageBookId = it.bookId.orEmpty()
            val stopTTS = ttsPageBookId.isNotEmpty() && ttsPageBookId == pageView.actionHandler?.bookId && AudioPlayService.getPlayState(it.audioId) == AudioPlayState.Playing
            if (stopTTS) {
                Toasts.s("已暂停 · 点击文字继续播放")
                WRPlayerAppWidgetContextApi.playOrPause()
                // This return leaves touchHighLight itself, not just the let block, so the
                // playOrPause call below does not run a second time.
                return
            }
            val startTTS = ttsPageBookId.isNotEmpty() && ttsPageBookId == pageView.actionHandler?.bookId && AudioPlayService.getPlayState(it.audioId) != AudioPlayState.Playing
            if (startTTS) {
                val featureUploadTtsNeedMember = try {
                    Features.get(FeatureUploadTtsNeedMember::class.java)
                } catch (_: Exception) {
                    true
                }
                val needCheckMember = featureUploadTtsNeedMember && BookHelper.isUploadBook(it.bookId)
                // True means resuming is blocked and playOrPause below is not called.
                needCheckMember && !notFreePayingMemberCardValid(AccountManager.getInstance().memberCardSummary)
            } else {
                false
            }
        } ?: false
        if (!isUploadNoMemberCard) {
            WRPlayerAppWidgetContextApi.playOrPause()
        }
    }


}
