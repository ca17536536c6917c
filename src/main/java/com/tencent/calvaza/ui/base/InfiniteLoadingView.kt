/*
 * Image view that hosts an InfiniteLoadingDrawable and forwards the Animatable calls to it. It
 * starts the spin when shown and stops it when hidden or gone.
 */
package com.tencent.calvaza.ui.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.util.QMUIDrawableHelper

open class InfiniteLoadingView : AppCompatImageView, Animatable {

    /**
     * Built through the overridable createDrawable during property initialization, before the
     * constructor body runs, so the drawable exists when setImageDrawable is called.
     */
    private val mDrawable: InfiniteLoadingDrawable = createDrawable()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setImageDrawable(mDrawable)
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    protected open fun createDrawable() = InfiniteLoadingDrawable(context)

    override fun isRunning(): Boolean {
        return mDrawable.isRunning
    }

    override fun start() {
        mDrawable.start()
    }

    override fun stop() {
        mDrawable.stop()
    }

    fun setColor(color: Int) {
        // The color's alpha channel is also pushed to the drawable as its own alpha.
        QMUIDrawableHelper.setDrawableTintColor(mDrawable, color)
        mDrawable.alpha = Color.alpha(color)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Any other visibility value leaves the animation as it is.
        when (visibility) {
            View.VISIBLE -> start()
            View.INVISIBLE, View.GONE -> stop()
            else -> {
            }
        }
    }
}
