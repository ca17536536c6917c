/*
 * Wraps a root view, inflating it first if it is a ViewStub, and by default binds annotated fields
 * onto it with ButterKnife. Directors form a tree: a parent registers children through applyChild,
 * append or the lazy helpers, and release walks that tree depth-first. One click wrapper drops
 * clicks while the director is disabled or within 200 ms of the last handled click. setEnable also
 * dims the root, so enabled state and appearance change together.
 */
package com.tencent.calvaza.review.detail.fragment

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import butterknife.ButterKnife
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.font.FontRepo
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip

open class ViewDirector(root: View, bind: Boolean = true) {
    /**
     * Children registered on this director; release recurses through them, so only registered
     * children get released.
     */
    private val mChildren = ArrayList<ViewDirector>()
    /**
     * Both click wrappers read this when an event arrives, so toggling it works without
     * re-registering listeners.
     */
    protected var mEnable = true
    private var mClickListener: OnClickListener? = null
    /**
     * Nano time of the last click that was handled; it is null until then, so the first click is
     * never throttled.
     */
    private var mLastClickTime: Long? = null
    private var mLongClickListener: OnLongClickListener? = null
    protected var isDarkMode = false
        private set

    protected val context: Context
        get() = root.context

    val rootView: View
        get() = root

    val resource: Resources
        get() = context.resources

    // A ViewStub root is inflated and replaced by the inflated view
    val root: View = (root as? ViewStub)?.inflate() ?: root

    companion object {
        /**
         * 200 ms stored in nanoseconds to compare directly with System.nanoTime.
         */
        private val MIN_CLICK_DURATION = TimeUnit.MILLISECONDS.toNanos(200)//安全点击时间
        const val DURATION_ANIM = 250L//动画时长
        val numTextTypeFace: Typeface?
            get() = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
    }

    init {
        if (bind) {
            try {
                ButterKnife.bind(this, this.root)
            } catch (e: Exception) {
                WRCrashReport.reportToRDM(when (root) {
                    is ViewGroup -> "root javaClass  childCount ${root.getChildCount()}"
                    else -> "root javaClass "
                }, e)
                throw e
            }
        }
    }

    fun <T : ViewDirector> applyLazyChild(block: () -> T): Lazy<T> {
        // The block runs and the child is registered only on first access; NONE mode takes no
        // lock, so access it from one thread.
        return lazy(LazyThreadSafetyMode.NONE) {
            block().let {
                applyChild(it)
            }
        }
    }

    fun <T : ViewDirector> applyLazyChildren(block: () -> List<T>): Lazy<List<T>> {
        return lazy(LazyThreadSafetyMode.NONE) {
            block().let {
                it.forEach {
                    applyChild(it)
                }
                it
            }
        }
    }

    fun <T : ViewDirector> applyChild(child: T): T {
        mChildren.add(child)
        return child
    }

    @ViewDirectorDsl
    fun <T : ViewDirector> append(block: () -> T): T {
        return applyChild(block())
    }

    @ViewDirectorDsl
    protected fun <B : ViewBinding> bindingRoot(binderCreator: (View) -> B, block: B.() -> Unit) {
        block.invoke(binderCreator(root))
    }

    fun getColor(@ColorRes id: Int): Int {
        return ContextCompat.getColor(context, id)
    }

    fun getDimen(@DimenRes id: Int): Int {
        return resource.getDimensionPixelSize(id)
    }

    fun getDip(dip: Int): Int {
        return root.context.dip(dip)
    }

    /**
     * Clears the click listener if one was set, then releases each registered child in turn.
     */
    open fun release() {
        if (mClickListener != null) {
            root.setOnClickListener(null)
            mClickListener = null
        }
        for (child in mChildren) {
            child.release()
        }
    }

    fun isVisible(): Boolean {
        return root.visibility == View.VISIBLE
    }

    open fun setEnable(enable: Boolean) {
        mEnable = enable
        // A disabled director is shown at half opacity; its listeners stay attached and simply
        // ignore events.
        root.alpha = if (enable) 1f else .5f
    }

    fun setInvisible() {
        root.visibility = View.INVISIBLE
    }

    open fun setVisible(isVisible: Boolean) {
        root.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    var visibility: Boolean
        get() = isVisible()
        set(newValue) {
            setVisible(newValue)
        }

    fun isInside(x: Int, y: Int): Boolean {
        return root.isInside(x, y)
    }

    @ViewDirectorDsl
    fun onClick(listener: OnClickListener?) {
        setOnClickListener(listener)
    }

    fun setLongClickListener(listener: OnLongClickListener?) {
        if (mLongClickListener == listener) return
        mLongClickListener = listener
        if (listener == null) {
            root.setOnLongClickListener(null)
        } else {
            root.setOnLongClickListener { view ->
                when {
                    // Returning false while disabled leaves the long press unconsumed, so it is
                    // not treated as handled.
                    mEnable -> mLongClickListener?.onLongClick(view) ?: false
                    else -> false
                }
            }
        }
    }

    protected fun View.setMarginLeft(size: Int) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            leftMargin = size
            // Reassigning the same params object makes the view apply the new margin; views
            // without margin params are left as they are.
            layoutParams = this
        }
    }

    fun setOnClickListener(listener: OnClickListener?) {
        if (mClickListener == listener) return
        mClickListener = listener
        if (listener == null) {
            root.setOnClickListener(null)
        } else {
            root.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    // Example: a click handled at 0 ms, a second at 150 ms is dropped, and one at
                    // 250 ms goes through; dropped clicks do not update the timestamp, so they
                    // never extend the window.
                    val isFrequentClick = mLastClickTime != null && System.nanoTime() - mLastClickTime!! <= MIN_CLICK_DURATION
                    val shouldHandleClick = when {
                        mEnable && !isFrequentClick -> true
                        else -> false
                    }
                    if (shouldHandleClick) {
                        mClickListener?.onClick(view)
                        mLastClickTime = System.nanoTime()
                    }
                }
            })
        }
    }
}

/**
 * Strict comparisons put edge points outside, and the bounds are in the parent's coordinates: with
 * left 0 and right 100, x 0 is outside and x 50 inside.
 */
fun View.isInside(x: Int, y: Int): Boolean {
    return x > left && y > top &&
            x < right && y < bottom
}
