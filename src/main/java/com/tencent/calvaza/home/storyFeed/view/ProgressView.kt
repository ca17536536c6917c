/*
 * A bottom bar holding a full-width seek bar with 100 ticks, which reports a chosen position. The
 * view registers itself as the slider's callback. Each progress change recolors the
 * recorded-progress mark, and lifting the finger passes the final progress to turnPageAction; all
 * other touch events are ignored.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent

class ProgressView constructor(context: Context) :
    _QMUIFrameLayout(context), QMUISlider.Callback {
    private val recordTickColor1 = ContextCompat.getColor(context, R.color.white_12)
    private val recordTickColor2 = ContextCompat.getColor(context, R.color.black_4)
    val mPageRangeBar: WRHighSeekBar

    /**
     * The owner sets this; while it is null, releasing the slider does nothing.
     */
    var turnPageAction: ((Int) -> Unit)? = null

    init {
        setBackgroundResource(com.tencent.weread.qr.R.drawable.bottombar_bg)
        onlyShowTopDivider(
            0, 0, context.dimen(R.dimen.list_divider_height), ContextCompat.getColor(
                context, R.color.divider
            )
        )
        // Ticks are counted but not drawn. With zero padding, the 30dp horizontal and 11dp
        // vertical margins are the only inset.
        mPageRangeBar = ankoView({ WRHighSeekBar(it) }, 0) {
            setBarHeight(this.dip(32))
            setTickCount(100)
            setPadding(0, 0, 0, 0)
            drawTick = false
            setCallback(this@ProgressView)
        }.lparams(matchParent, matchParent) {
            leftMargin = this@ProgressView.dip(30)
            rightMargin = this@ProgressView.dip(30)
            topMargin = this@ProgressView.dip(11)
            bottomMargin = this@ProgressView.dip(11)
        }
    }

    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, fromUser: Boolean) {
        // The first color is used once the current progress has passed the recorded progress, and
        // the second otherwise, including when the two are equal.
        mPageRangeBar.setRecordProgressColor(if (slider.recordProgress < progress) recordTickColor1 else recordTickColor2)
    }

    override fun onTouchUp(slider: QMUISlider, progress: Int, tickCount: Int) {
        turnPageAction?.invoke(progress)
    }

    override fun onTouchDown(
        slider: QMUISlider?,
        progress: Int,
        tickCount: Int,
        hitThumb: Boolean
    ) {
    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStartMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}
}
