/*
 * Draws a black bar from the left edge whose width grows in fixed block steps over a given
 * duration. startAutoReading cancels any running job and converts the current and target widths
 * into block indices. It then launches a coroutine that sets the width on the main dispatcher and
 * waits between steps. pauseAutoReading cancels the job but keeps the width, so a later start
 * continues from there. resetAutoReading clears the bar back to zero.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.util.WRLog
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.dip

class AutoReadProgressView(context: Context): QMUILinearLayout(context) {
    private val TAG = "AutoReadProgressView"
    /**
     * The bar's drawn width is always a multiple of this block size in pixels.
     */
    internal val blockWidth: Int = dip(AUTO_READ_ONE_BLOCK_WIDTH)
    private var startWidth = 0
    private var maxWidth = 0
    internal var autoReadOneTimeBlockCount = 1
    internal var currentDrawWith = 0
    private var currentJob: Job? = null
    private val paint = Paint()

    init {
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, currentDrawWith.toFloat(), measuredHeight.toFloat(), paint)
    }

    /**
     * Cancelling the job leaves currentDrawWith as it is, so the next start measures progress from
     * that width.
     */
    fun pauseAutoReading(remainTime: Long) {
        currentJob?.cancel()
    }

    fun resetAutoReading() {
        currentDrawWith = 0
        invalidate()
    }

    fun startAutoReading(maxWidth: Int, totalTime: Long) {
        WRLog.log(4, TAG, "startAutoReading " +
                "current:$currentDrawWith " +
                "maxWidth:$maxWidth " +
                "totalTime:$totalTime")
        currentJob?.cancel()
        val startWidth: Int = currentDrawWith
        this.startWidth = startWidth
        this.maxWidth = maxWidth
        // Both widths round up to block indices. With blocks of 10, a start of 25 gives index 3
        // and a max of 100 gives 10, so there are 7 blocks.
        val startIndex = startWidth / blockWidth + if (startWidth % blockWidth > 0) 1 else 0
        val endIndex = maxWidth / blockWidth + if (maxWidth % blockWidth > 0) 1 else 0
        val allBlockCount = endIndex - startIndex
        autoReadOneTimeBlockCount = 1
        // When there are no blocks left or no time given, nothing is scheduled. Any earlier job
        // has already been cancelled above.
        if (allBlockCount <= 0 || totalTime <= 0) { return }
        // Integer division, so 7000 ms over 7 blocks gives 1000 ms per block.
        val timeMills = totalTime / allBlockCount
        // If the scope is null, no job is created and the bar stays where it is.
        currentJob = loginStatusScopeNullable?.launch(dispatcher.io) {
            var now = startIndex
            while (true) {
                if (now > endIndex) break
                if (!isActive) break
                // From the first to the third quarter, advance two blocks per step
                when(now) {
                    startIndex -> {
                        autoReadOneTimeBlockCount = 1
                    }
                    startIndex + allBlockCount / 4 -> {
                        autoReadOneTimeBlockCount = 2
                    }
                    startIndex + allBlockCount / 4 * 3 -> {
                        autoReadOneTimeBlockCount = 1
                    }
                }
                // While the step is 2, only even indices redraw, and each waits twice the
                // per-block delay, so the total time stays about the same. The end index is always
                // drawn.
                if (now % autoReadOneTimeBlockCount == 0 || now == endIndex) {
                    withContext(dispatcher.main) {
                        currentDrawWith = now * blockWidth
                        invalidate()
                    }
                    delay(timeMills * autoReadOneTimeBlockCount)
                }
                // The loop ends after drawing endIndex, so the bar can pass maxWidth by up to one
                // block. For example, a max of 95 draws to 100.
                if (now == endIndex) break
                now += 1
            }
        }
    }

    companion object {
        const val AUTO_READ_ONE_BLOCK_WIDTH = 10
    }
}
