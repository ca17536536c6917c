// Stand-in for QMUI's exposure helpers (simpleExposure, ExposureType; the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.exposure

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/** Whether a view is seen for the first time under its key, or again. */
enum class ExposureType { FIRST, REPEAT }

private val exposedKeys = HashSet<String>()
private val tagKey = View.generateViewId()

/**
 * Calls [exposureListener] when the view comes on screen (attached, shown, and at least [minVisibleWidth] x
 * [minVisibleHeight] px of it visible): FIRST the first time a key is seen in this process, REPEAT after. The
 * key is [key], else [reviewId], else [target], else none (every showing is FIRST). It fires again only after
 * the view has left the screen.
 */
fun View.simpleExposure(
    minVisibleWidth: Int = 0,
    minVisibleHeight: Int = 0,
    reviewId: String? = null,
    target: String? = null,
    key: String? = null,
    exposureListener: (ExposureType) -> Unit
) {
    val view = this
    (getTag(tagKey) as? ExposureWatcher)?.detach()
    val watcher = ExposureWatcher(view, minVisibleWidth, minVisibleHeight, key ?: reviewId ?: target, exposureListener)
    setTag(tagKey, watcher)
    watcher.attach()
}

private class ExposureWatcher(
    val view: View,
    val minWidth: Int,
    val minHeight: Int,
    val key: String?,
    val listener: (ExposureType) -> Unit
) : ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    private var shown = false
    private val rect = Rect()

    fun attach() {
        view.addOnAttachStateChangeListener(this)
        if (view.isAttachedToWindow) onViewAttachedToWindow(view)
    }

    fun detach() {
        view.removeOnAttachStateChangeListener(this)
        view.viewTreeObserver.removeOnPreDrawListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        v.viewTreeObserver.removeOnPreDrawListener(this)
        v.viewTreeObserver.addOnPreDrawListener(this)
        check()
    }

    override fun onViewDetachedFromWindow(v: View) {
        v.viewTreeObserver.removeOnPreDrawListener(this)
        shown = false
    }

    override fun onPreDraw(): Boolean {
        check()
        return true
    }

    private fun check() {
        val visible = view.isShown && view.getGlobalVisibleRect(rect) &&
            rect.width() >= maxOf(1, minWidth) && rect.height() >= maxOf(1, minHeight)
        if (visible && !shown) {
            shown = true
            val type = if (key == null || exposedKeys.add(key)) ExposureType.FIRST else ExposureType.REPEAT
            listener(type)
        } else if (!visible) {
            shown = false
        }
    }
}
