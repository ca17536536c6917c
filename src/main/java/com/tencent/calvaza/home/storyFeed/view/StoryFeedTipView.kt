/*
 * Shows a refresh tip as centred text over a left-to-right gray gradient strip, with one of two
 * entrance animations. showRefreshTip sets the text, hides both layers when fading, and waits for
 * a first layout if the view has no size yet. It then hands off to realShowRefreshTip, which
 * either slides the whole view down from above or grows and fades in the background while the text
 * fades in. The slideIn flag picks the path and is read at both stages.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.util.TypedValue

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.qqface.WRQQFaceView

/**
 * Both constructors build the same two children in the same order, background first, so the text
 * is drawn on top of it.
 */
class StoryFeedTipView : QMUIFrameLayout {
    val textView: WRQQFaceView
    internal val bgView: View
    /**
     * Chooses the slide animation over the scale-and-fade one; it is read when the tip is shown
     * and again in the posted runnable, so changing it between those points mixes the two paths.
     */
    var slideIn = false

    constructor(context: Context) : super(context) {
        val view = View(context)
        view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                a.a(WRApplicationContext.sharedInstance(), R.color.gradient_gray_left),
                a.a(WRApplicationContext.sharedInstance(), R.color.gradient_gray_right)))
        view.layoutParams = FrameLayout.LayoutParams(-1, -1)
        // The background fills the parent (-1 is MATCH_PARENT), while the text wraps its content
        // and is centred.
        bgView = view
        val view2 = WRQQFaceView(context)
        view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h.c(view2.context, 13)).toFloat())
        view2.setTextColor(a.a(view2.context, com.tencent.calvaza.aidl.R.color.config_color_white))
        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER
        view2.layoutParams = params
        textView = view2
        addView(bgView)
        addView(textView)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = View(context)
        view.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                a.a(WRApplicationContext.sharedInstance(), R.color.gradient_gray_left),
                a.a(WRApplicationContext.sharedInstance(), R.color.gradient_gray_right)))
        view.layoutParams = FrameLayout.LayoutParams(-1, -1)
        bgView = view
        val view2 = WRQQFaceView(context)
        view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (h.c(view2.context, 13)).toFloat())
        view2.setTextColor(a.a(view2.context, com.tencent.calvaza.aidl.R.color.config_color_white))
        val params = FrameLayout.LayoutParams(-2, -2)
        params.gravity = Gravity.CENTER
        view2.layoutParams = params
        textView = view2
        addView(bgView)
        addView(textView)
    }

    /**
     * Needs a laid-out view, because the slide offset uses height and the pivot uses the
     * background's width. endAction runs only when the slide ends or when the background animation
     * ends; the text fade has no end hook.
     */
    private fun realShowRefreshTip(startAction: Runnable?, endAction: Runnable?) {
        startAction?.run()
        if (slideIn) {
            // Moves the view up by its own height so it starts fully off its slot, e.g. height 120
            // gives -120, then animates to 0.
            translationY = -height.toFloat()
        }
        // Posts to the next animation frame so the starting offset, scale and alpha are applied
        // before the animators read them.
        postOnAnimation(object : Runnable {
            override fun run() {
                if (slideIn) {
                    animate().translationY(0f).withEndAction {
                        endAction?.run()
                    }.start()
                } else {
                    // Int divided by Float gives a float centre, e.g. width 301 gives pivotX
                    // 150.5, so the scale grows evenly from the middle.
                    bgView.pivotX = bgView.width / 2.toFloat()
                    bgView.pivotY = bgView.height / 2.toFloat()
                    // The background starts at a quarter width and 0.6 alpha, then grows to full
                    // size and opacity over 160 ms.
                    bgView.scaleX = 0.25f
                    bgView.alpha = 0.6f
                    bgView.animate().scaleX(1f).alpha(1f)
                            .setInterpolator(com.qmuiteam.qmui.a.e)
                            .setDuration(160)
                            .withEndAction {
                                endAction?.run()
                            }.start()
                    textView.alpha = 0.6f
                    textView.animate().alpha(1f)
                            .setInterpolator(com.qmuiteam.qmui.a.e)
                            .setDuration(160)
                            .start()
                }
            }
        })
    }

    fun showRefreshTip(tip: String, startAction: Runnable? = null, endAction: Runnable? = null) {
        visibility = View.VISIBLE
        textView.text = tip
        // In fade mode both layers are made fully transparent right away, so the new text does not
        // flash before the posted animation sets them to 0.6.
        if (!slideIn) {
            textView.alpha = 0.0f
            bgView.alpha = 0.0f
        }

        // With no size yet, the layout listener removes itself on the first callback, so the
        // animation starts once and later layouts do not restart it.
        if (height == 0 || width == 0) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    removeOnLayoutChangeListener(this)
                    realShowRefreshTip(startAction, endAction)
                }
            })
        } else {
            realShowRefreshTip(startAction, endAction)
        }
    }

    fun updateBgViewColor(color: Int) {
        h.a(bgView, ColorDrawable(color))
    }
}
