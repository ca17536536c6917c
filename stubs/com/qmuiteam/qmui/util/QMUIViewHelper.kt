// Stand-in for QMUI's QMUIViewHelper (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.util

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.content.res.ColorStateList
import android.animation.ArgbEvaluator

object QMUIViewHelper {
    @JvmStatic
    fun generateViewId(): Int = View.generateViewId()

    @JvmStatic
    fun setPaddingLeft(view: View, value: Int) {
        if (value != view.paddingLeft) view.setPadding(value, view.paddingTop, view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun setPaddingTop(view: View, value: Int) {
        if (value != view.paddingTop) view.setPadding(view.paddingLeft, value, view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun setPaddingRight(view: View, value: Int) {
        if (value != view.paddingRight) view.setPadding(view.paddingLeft, view.paddingTop, value, view.paddingBottom)
    }

    @JvmStatic
    fun setPaddingBottom(view: View, value: Int) {
        if (value != view.paddingBottom) view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, value)
    }

    @JvmStatic
    fun setBackgroundKeepingPadding(view: View, drawable: Drawable?) {
        val l = view.paddingLeft; val t = view.paddingTop; val r = view.paddingRight; val b = view.paddingBottom
        view.background = drawable
        view.setPadding(l, t, r, b)
    }

    /** As above, with the background given as a drawable resource (0 clears it). */
    @JvmStatic
    fun setBackgroundKeepingPadding(view: View, backgroundResId: Int) {
        setBackgroundKeepingPadding(view, if (backgroundResId == 0) null
                else androidx.core.content.ContextCompat.getDrawable(view.context, backgroundResId))
    }

    @JvmStatic
    fun setBackgroundColorKeepPadding(view: View, color: Int) {
        val l = view.paddingLeft; val t = view.paddingTop; val r = view.paddingRight; val b = view.paddingBottom
        view.setBackgroundColor(color)
        view.setPadding(l, t, r, b)
    }

    @JvmStatic
    fun setImageViewTintColor(imageView: ImageView, color: Int): ColorStateList {
        val list = ColorStateList.valueOf(color)
        imageView.imageTintList = list
        return list
    }

    @JvmStatic
    fun clearValueAnimator(animator: android.animation.Animator?) {
        if (animator != null) {
            animator.removeAllListeners()
            if (animator is ValueAnimator) animator.removeAllUpdateListeners()
            animator.cancel()
        }
    }

    @JvmStatic
    fun safeRequestDisallowInterceptTouchEvent(view: View, disallow: Boolean) {
        view.parent?.requestDisallowInterceptTouchEvent(disallow)
    }

    /** Rect of [descendant] in the coordinates of [parent]. */
    @JvmStatic
    fun getDescendantRect(parent: ViewGroup, descendant: View, out: Rect) {
        out.set(0, 0, descendant.width, descendant.height)
        if (descendant !== parent) parent.offsetDescendantRectToMyCoords(descendant, out)
    }

    /** Rect of the view on screen. */
    @JvmStatic
    fun calcViewScreenLocation(view: View): Rect {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        return Rect(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
    }

    /** Widens the touch area of [view] by [expendSize] on each side via its parent's TouchDelegate. */
    @JvmStatic
    fun expendTouchArea(view: View?, expendSize: Int) {
        if (view == null) return
        val parent = view.parent as? View ?: return
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            rect.left -= expendSize; rect.top -= expendSize
            rect.right += expendSize; rect.bottom += expendSize
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }

    /** Inflates the stub [stubId] under [parent] (if still there) with [layoutId] and returns the view with [inflatedId]. */
    @JvmStatic
    fun findViewFromViewStub(parent: View, stubId: Int, inflatedId: Int, layoutId: Int): View? {
        val existing = parent.findViewById<View>(inflatedId)
        if (existing != null) return existing
        val stub = parent.findViewById<View>(stubId) as? ViewStub ?: return null
        if (stub.layoutResource == 0) {
            if (layoutId == 0) return null
            stub.layoutResource = layoutId
        }
        stub.inflatedId = inflatedId
        return stub.inflate()
    }

    @JvmStatic
    fun findViewFromViewStub(parent: View, stubId: Int, inflatedId: Int): View? = findViewFromViewStub(parent, stubId, inflatedId, 0)

    /** Plays the background from [bgColor] to [alphaColor] and back, over [duration] ms. */
    @JvmStatic
    fun playViewBackgroundAnimation(v: View, bgColor: Int, alphaColor: Int, duration: Long): android.animation.Animator {
        val anim = ValueAnimator.ofObject(ArgbEvaluator(), bgColor, alphaColor, bgColor)
        anim.duration = duration
        anim.addUpdateListener { v.setBackgroundColor(it.animatedValue as Int) }
        anim.start()
        return anim
    }

    @JvmStatic
    fun playViewBackgroundAnimation(v: View, bgColor: Int, alphaColor: Int, duration: Int): android.animation.Animator =
        playViewBackgroundAnimation(v, bgColor, alphaColor, duration.toLong())

    /** Whether TextView adds lineSpacingExtra under the last line (older platforms did). */
    @JvmStatic
    fun getIsLastLineSpacingExtraError(): Boolean = android.os.Build.VERSION.SDK_INT < 21

    @JvmStatic
    fun fadeIn(view: View?, duration: Int, listener: Animation.AnimationListener?, isNeedAnimation: Boolean): AlphaAnimation? {
        if (view == null) return null
        return if (isNeedAnimation) {
            view.visibility = View.VISIBLE
            AlphaAnimation(0f, 1f).also {
                it.duration = duration.toLong(); it.fillAfter = true
                it.setAnimationListener(listener); view.startAnimation(it)
            }
        } else {
            view.alpha = 1f; view.visibility = View.VISIBLE; null
        }
    }

    @JvmStatic
    fun fadeOut(view: View?, duration: Int, listener: Animation.AnimationListener?, isNeedAnimation: Boolean): AlphaAnimation? {
        if (view == null) return null
        return if (isNeedAnimation) {
            AlphaAnimation(1f, 0f).also {
                it.duration = duration.toLong(); it.fillAfter = true
                it.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(a: Animation?) { listener?.onAnimationStart(a) }
                    override fun onAnimationRepeat(a: Animation?) { listener?.onAnimationRepeat(a) }
                    override fun onAnimationEnd(a: Animation?) { view.visibility = View.GONE; listener?.onAnimationEnd(a) }
                })
                view.startAnimation(it)
            }
        } else {
            view.visibility = View.GONE; null
        }
    }

    @JvmStatic
    fun slideIn(view: View?, duration: Int, listener: Animation.AnimationListener?, isNeedAnimation: Boolean, direction: QMUIDirection): TranslateAnimation? {
        if (view == null) return null
        view.visibility = View.VISIBLE
        if (!isNeedAnimation) { view.clearAnimation(); return null }
        val anim = when (direction) {
            QMUIDirection.LEFT_TO_RIGHT -> TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
            QMUIDirection.RIGHT_TO_LEFT -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
            QMUIDirection.TOP_TO_BOTTOM -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)
            QMUIDirection.BOTTOM_TO_TOP -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        }
        anim.duration = duration.toLong()
        anim.setAnimationListener(listener)
        view.startAnimation(anim)
        return anim
    }

    @JvmStatic
    fun slideOut(view: View?, duration: Int, listener: Animation.AnimationListener?, isNeedAnimation: Boolean, direction: QMUIDirection): TranslateAnimation? {
        if (view == null) return null
        if (!isNeedAnimation) { view.clearAnimation(); view.visibility = View.GONE; return null }
        val anim = when (direction) {
            QMUIDirection.LEFT_TO_RIGHT -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
            QMUIDirection.RIGHT_TO_LEFT -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
            QMUIDirection.TOP_TO_BOTTOM -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
            QMUIDirection.BOTTOM_TO_TOP -> TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f)
        }
        anim.duration = duration.toLong()
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(a: Animation?) { listener?.onAnimationStart(a) }
            override fun onAnimationRepeat(a: Animation?) { listener?.onAnimationRepeat(a) }
            override fun onAnimationEnd(a: Animation?) { view.visibility = View.GONE; listener?.onAnimationEnd(a) }
        })
        view.startAnimation(anim)
        return anim
    }
}

/** Direction of a slide animation. */
enum class QMUIDirection { LEFT_TO_RIGHT, TOP_TO_BOTTOM, RIGHT_TO_LEFT, BOTTOM_TO_TOP }
