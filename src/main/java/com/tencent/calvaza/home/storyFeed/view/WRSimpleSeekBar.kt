package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.widget.FrameLayout
import org.jetbrains.anko.dip

/**
 * A thin [WRSeekBar] whose thumb is a plain dot ([WRSeekSimpleThumbView]) and whose position is
 * read and written through [progress].
 */
open class WRSimpleSeekBar(context: Context) : WRSeekBar(context) {

    init {
        barHeight = dip(2)
    }

    /** The current tick; setting it goes through [setProgress], so it is ignored during a drag. */
    var progress: Int
        get() = currentProgress
        @JvmName("updateProgress")
        set(value) {
            setProgress(value)
        }

    override fun onCreateThumbView(): IThumbView {
        return WRSeekSimpleThumbView(context).apply {
            val size = dip(WRSeekSimpleThumbView.NORMAL_SIZE_DP)
            layoutParams = FrameLayout.LayoutParams(size, size)
        }
    }
}
