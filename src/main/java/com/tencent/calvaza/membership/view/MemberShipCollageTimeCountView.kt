/*
 * Draws a countdown as prefix, hours:minutes:seconds and suffix, with each digit on its own
 * rounded box and each colon as two square dots. setExpiredTime stores a target Unix time in
 * seconds, calls tick once and, if time remains, starts an Rx interval on the main thread that
 * calls tick every second. Each tick re-splits the remaining time and either relayouts or just
 * redraws. When zero is reached, the timer is cancelled and onTimeExpired fires. onMeasure caches
 * the text and box sizes into fields that onDraw and its helpers read, and the single Paint is
 * reconfigured before each drawing step.
 */
package com.tencent.calvaza.membership.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.util.WRUIUtil
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.max
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

@SuppressLint("ViewConstructor")
class MemberShipCollageTimeCountView (context: Context): android.view.View(context) {
    /**
     * Non-null only while a countdown is running. clearTimer cancels it and resets it to null.
     */
    private var subscription: Subscription?  = null
    private val paint = Paint()

    init {
        paint.isAntiAlias = true
    }

    /**
     * Clears any earlier timer first, so repeated calls never leave two intervals running. A time
     * already in the past draws zeros, starts no timer and does not call onTimeExpired.
     */
    fun setExpiredTime(expiredTime: Long) {
        this.expiredTime = expiredTime
        clearTimer()
        if(tick()) {
            // The initial delay of 0 makes the first emission immediate. Late ticks are dropped,
            // and delivery happens on the main thread because tick touches the view.
            subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<Long> {
                        override fun call(t: Long?) {
                            if(!tick()) {
                                clearTimer()
                                onTimeExpired?.invoke()
                            }
                        }
                    })
        }
    }

    /**
     * Invoked only from the running interval, so it fires at most once per setExpiredTime call.
     */
    var onTimeExpired: (() -> Unit)? = null

    var textColor = ContextCompat.getColor(context, R.color.config_color_40_white)
    val textSize = QMUIDisplayHelper.sp2px(context, 12)
    private val spaceBetweenTextAndTime = QMUIDisplayHelper.dp2px(context, 8)
    private val prefixSuffixFontMetrics = Paint.FontMetricsInt()

    /**
     * Measured only in onMeasure. Assigning new text does not request a layout by itself.
     */
    var prefixText = "还剩"
    var suffixText = "结束"

    private var expiredTime: Long = 0

    /**
     * One drawable shared by every digit box, re-bounded before each draw.
     */
    var timeStampBg = GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow))
        cornerRadius = QMUIDisplayHelper.dp2px(context, 2).toFloat()
    }
    var timeStampTextColor = ContextCompat.getColor(context, R.color.memberCard_button_text)
    var timeStampTextSize = QMUIDisplayHelper.sp2px(context, 14)
    private val timeStampPaddingHor = QMUIDisplayHelper.dp2px(context, 4)
    private val timeStampPaddingVer = QMUIDisplayHelper.dp2px(context, 0)
    private val spaceBetweenTimeChar = QMUIDisplayHelper.dp2px(context, 4)
    private val timeStampFontMetrics = Paint.FontMetricsInt()

    private val colonColor = ContextCompat.getColor(context, R.color.memberCard_buyItem_text1_yellow)
    private val colonDotSize = QMUIDisplayHelper.dp2px(context, 2)
    private val colonVerticalSpace = QMUIDisplayHelper.dp2px(context, 3)
    private val spaceBetweenColonAndTimeChar = QMUIDisplayHelper.dp2px(context, 6)

    /**
     * The parts start as two characters each, which is what the first tick compares lengths
     * against.
     */
    private var timeHours = "00"
    private var timeMinutes = "00"
    private var timeSeconds = "00"

    /**
     * Written by onMeasure and read by onDraw and the draw helpers, so drawing relies on a prior
     * measure pass.
     */
    private var measureResultPrefixWidth = 0f
    private var measureResultSuffixWidth = 0f
    private var measureResultPrefixHeight = 0

    private var measureResultTimeCharWidth = 0f
    private var measureResultTimeCharHeight = 0
    private var measureResultTimeCharInnerHeight = 0

    /**
     * Clamps to zero so past targets show zeros. A change in any part's length (for example, two
     * characters becoming three) changes the measured width and needs requestLayout. Equal lengths
     * only need invalidate. Returns true while time remains.
     */
    internal fun tick(): Boolean {
        val now = Date().time / 1000L
        val remainTimeStamp =max(expiredTime - now, 0L)
        val (hours, minutes, seconds) = MemberShipPresenter.formatHourMinuteSecond(remainTimeStamp)
        val needResize = !(hours.length == timeHours.length && minutes.length == timeMinutes.length && seconds.length == timeSeconds.length)
        timeHours = hours
        timeMinutes = minutes
        timeSeconds = seconds
        if(needResize) {
            requestLayout()
        } else {
            invalidate()
        }
        return remainTimeStamp > 0
    }

    /**
     * Can be called with no timer running, in which case it only resets the field to null.
     */
    internal fun clearTimer() {
        subscription?.apply {
            unsubscribe()
        }
        subscription = null
    }

    /**
     * Stops updates once the view leaves the window. Resuming after reattaching needs another
     * setExpiredTime call.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearTimer()
    }

    /**
     * Ignores the parent's specs and sizes purely from content. Width is prefix, two text gaps and
     * suffix, plus for each part its boxes and one fewer inter-box gaps, plus two colons and four
     * colon gaps. For "12", "34", "56" that is 6 boxes, 3 box gaps, 2 colon dots and 4 colon gaps
     * besides the text.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        paint.textSize = textSize.toFloat()
        measureResultPrefixWidth = paint.measureText(prefixText)
        measureResultSuffixWidth = paint.measureText(suffixText)
        paint.getFontMetricsInt(prefixSuffixFontMetrics)
        measureResultPrefixHeight = prefixSuffixFontMetrics.bottom - prefixSuffixFontMetrics.top

        paint.textSize = timeStampTextSize.toFloat()
        // Every digit box uses the width of "0" plus horizontal padding on both sides.
        measureResultTimeCharWidth = paint.measureText("0") + timeStampPaddingHor * 2
        paint.getFontMetricsInt(timeStampFontMetrics)
        measureResultTimeCharInnerHeight = timeStampFontMetrics.bottom - timeStampFontMetrics.top
        measureResultTimeCharHeight = measureResultTimeCharInnerHeight + timeStampPaddingVer * 2

        val width = measureResultPrefixWidth + spaceBetweenTextAndTime +
                spaceBetweenTextAndTime + measureResultSuffixWidth +
                measureResultTimeCharWidth * timeHours.length + spaceBetweenTimeChar * (timeHours.length - 1) +
                measureResultTimeCharWidth * timeMinutes.length + spaceBetweenTimeChar * (timeMinutes.length - 1) +
                measureResultTimeCharWidth * timeSeconds.length + spaceBetweenTimeChar * (timeSeconds.length - 1) +
                2 * colonDotSize + 4 * spaceBetweenColonAndTimeChar

        // Height is the taller of the text line and a digit box.
        val height = max(measureResultPrefixHeight, measureResultTimeCharHeight)

        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * Lays out left to right, with each helper returning its right edge. The gaps added here must
     * match the gaps summed in onMeasure, or the suffix will be clipped or misplaced.
     */
    override fun onDraw(canvas: Canvas) {
        val prefixEnd = drawPrefixSuffix(canvas, prefixText, 0f, measureResultPrefixWidth) + spaceBetweenTextAndTime
        val hoursEnd = drawTimeStamp(canvas, timeHours, prefixEnd) + spaceBetweenColonAndTimeChar
        val colon1End = drawColon(canvas, hoursEnd) + spaceBetweenColonAndTimeChar
        val minutesEnd = drawTimeStamp(canvas, timeMinutes, colon1End) + spaceBetweenColonAndTimeChar
        val colon2End = drawColon(canvas, minutesEnd) + spaceBetweenColonAndTimeChar
        val secondsEnd = drawTimeStamp(canvas, timeSeconds, colon2End) + spaceBetweenTextAndTime
        drawPrefixSuffix(canvas, suffixText, secondsEnd, measureResultSuffixWidth)
    }

    private fun drawPrefixSuffix(canvas: Canvas, text: String, x: Float, width: Float): Float {
        paint.textSize = textSize.toFloat()
        paint.color = textColor
        // Centres the text line using half the spare height, then offsets from line top to
        // baseline with leading minus top.
        canvas.drawText(text, x, (height - measureResultPrefixHeight).div(2) + (paint.fontMetricsInt.leading - paint.fontMetricsInt.top).toFloat(), paint)
        return x + width
    }

    /**
     * Draws two squares of colonDotSize placed symmetrically above and below the vertical centre,
     * colonVerticalSpace apart, and returns their right edge.
     */
    private fun drawColon(canvas: Canvas, x: Float): Float {
        val centerY = height / 2f
        paint.color = colonColor
        paint.style = Paint.Style.FILL
        canvas.drawRect(x, centerY - colonVerticalSpace / 2 - colonDotSize,
                x + colonDotSize, centerY - colonVerticalSpace / 2, paint)
        canvas.drawRect(x, centerY + colonVerticalSpace / 2,
                x + colonDotSize, centerY + colonVerticalSpace / 2 + colonDotSize, paint)
        return x + colonDotSize
    }

    /**
     * Digits use the Din_Medium typeface, which is reset to null afterwards so prefix and suffix
     * draw in the default face. The returned edge drops the trailing gap after the last box.
     */
    private fun drawTimeStamp(canvas: Canvas, s: String, x: Float): Float {
        paint.textSize = timeStampTextSize.toFloat()
        paint.color = timeStampTextColor
        paint.typeface = WRUIUtil.WRTypeface.getTypeFace(WRUIUtil.WRTypeface.Din_Medium)
        var currentX = x
        s.forEach {
            drawChar(canvas, it, currentX)
            currentX += measureResultTimeCharWidth + spaceBetweenTimeChar
        }
        paint.typeface = null
        return currentX - spaceBetweenTimeChar
    }

    private fun drawChar(canvas: Canvas, c: Char, x: Float) {

        // Centres the box vertically. The digit then starts at the left padding, with its baseline
        // centred inside the box in the same way as the prefix text.
        val y = ((height - measureResultTimeCharHeight) / 2f)

        timeStampBg.setBounds(x.toInt(), y.toInt(),
                measureResultTimeCharWidth.toInt() + x.toInt(), measureResultTimeCharHeight + y.toInt())
        timeStampBg.draw(canvas)

        canvas.drawText(c.toString(), x + timeStampPaddingHor,
                y + (measureResultTimeCharHeight - measureResultTimeCharInnerHeight).div(2) + (timeStampFontMetrics.leading - timeStampFontMetrics.top).toFloat(),
                paint)
    }
}
