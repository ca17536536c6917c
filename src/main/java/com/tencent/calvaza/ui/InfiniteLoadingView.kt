/*
 * An image view that hosts an InfiniteLoadingDrawable and passes start, stop and isRunning through
 * to it as an Animatable. The drawable comes from createDrawable, which runs during construction,
 * so subclasses can supply a different one. Changes in visibility also start or stop the
 * animation.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.d.g

open class InfiniteLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatImageView(context, attrs), Animatable {

    private val mDrawable: InfiniteLoadingDrawable

    init {
        mDrawable = createDrawable()
        setImageDrawable(mDrawable)
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    protected open fun createDrawable(): InfiniteLoadingDrawable {
        return InfiniteLoadingDrawable(context)
    }

    override fun isRunning(): Boolean {
        return mDrawable.isRunning
    }

    override fun start() {
        mDrawable.start()
    }

    override fun stop() {
        mDrawable.stop()
    }

    /**
     * The colour is applied through g.c, and the colour's alpha channel is copied into the
     * drawable's alpha, so 0x80FFFFFF gives an alpha of 128.
     */
    fun setColor(color: Int) {
        g.c(mDrawable, color)
        mDrawable.alpha = Color.alpha(color)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            stop()
        } else if (visibility == View.VISIBLE) {
            start()
        }
    }
}
