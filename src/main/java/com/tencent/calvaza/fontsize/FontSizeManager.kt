/*
 * Keeps one app-wide font-size level, clamped to 0..maxFontSize and persisted in
 * DeviceInfoDeviceStorage, and pushes it to registered view trees and to change listeners. A view
 * opts in through fontAdaptive, which stores its sizing block in a view tag and runs it once.
 * dispatch walks a registered root, reruns the block on each TextView or QMUIQQFaceView whose
 * recorded level differs from the current one, and hooks each ViewGroup so children added later
 * are adapted too. setCurrentFontSize persists the new level and then calls fontSizeChange, which
 * dispatches to live observers before notifying listeners. Observers and listeners are held
 * weakly, and cleared entries are pruned whenever a list is scanned.
 */
package com.tencent.calvaza.fontsize

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.tencent.calvaza.R
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.isSmallDevice
import java.lang.ref.WeakReference

object FontSizeManager {
    /**
     * Held weakly so a registered view tree does not outlive its screen; fontSizeChange acts only
     * on entries that are Views.
     */
    private val mFontSizeObserverList: MutableList<WeakReference<*>> = ArrayList()
    private val mFontSizeChangeListeners: MutableList<WeakReference<OnFontSizeChangeListener>> = ArrayList()

    /**
     * Per-level offsets indexed by level, for example level 3 adds 3f with this table; init
     * replaces it with one of the device tables below.
     */
    private var fontSizeExtra = floatArrayOf(-1f, 0f, 1f, 3f, 5f)

    private val SMALL_DEVICE_FONT_SIZE_EXTRA = floatArrayOf(-1f, 0f, 1f, 2f, 3f)

    private val LARGE_DEVICE_FONT_SIZE_EXTRA = floatArrayOf(2f, 3f, 5f, 8f, 12f)

    /**
     * Highest level; levels 0..4 match the five entries in each offset table.
     */
    const val maxFontSize: Int = 4

    fun getCurrentFontSize(): Int {
        // The stored value is clamped on every read, so a stored 7 reads as 4 and -2 reads as 0.
        return DeviceInfoDeviceStorage.fontSize.get<Int>().coerceAtLeast(0).coerceAtMost(maxFontSize)
    }

    /** The level 0..maxFontSize, read and written as a property (same rules as the two calls). */
    var currentFontSize: Int
        @JvmName("currentFontSizeValue") get() = getCurrentFontSize()
        @JvmName("currentFontSizeAssign") set(value) = setCurrentFontSize(value)

    /**
     * The level is saved before fontSizeChange runs, because dispatch reads it back through
     * getCurrentFontSize. A value that clamps to the stored level, such as 9 when 4 is stored,
     * saves nothing and notifies no one.
     */
    fun setCurrentFontSize(value: Int) {
        val oldSize = getCurrentFontSize()
        val newSize = value.coerceAtLeast(0).coerceAtMost(maxFontSize)
        if (newSize != oldSize) {
            DeviceInfoDeviceStorage.fontSize.set(newSize)
            fontSizeChange(oldSize, newSize)
        }
    }

    /**
     * Duplicates are detected by identity. Cleared references are removed while scanning, but the
     * loop stops at a match, so cleared entries after it stay.
     */
    fun addFontSizeChangeListener(listener: OnFontSizeChangeListener) {
        val iterator = mFontSizeChangeListeners.iterator()
        var add = true
        while (iterator.hasNext()) {
            val next = iterator.next().get()
            if (null != next) {
                if (next === listener) {
                    add = false
                    break;
                }
                continue
            }
            iterator.remove()
        }
        if (add) {
            mFontSizeChangeListeners.add(WeakReference(listener))
        }
    }

    /**
     * Removes only the first entry identical to the listener, pruning cleared references it passes
     * on the way.
     */
    fun removeFontSizeChangeListener(listener: OnFontSizeChangeListener) {
        val iterator = mFontSizeChangeListeners.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next().get()
            if (null != next) {
                if (next === listener) {
                    iterator.remove()
                    break;
                }
                continue
            }
            iterator.remove()
        }
    }

    fun register(activity: Activity) {
        // The content view is registered, not the window decor view, so unRegister(activity) must
        // look up the same view to match by identity.
        val decorView = activity.findViewById<View>(Window.ID_ANDROID_CONTENT)
        if (null != decorView) {
            register(decorView)
        }
    }

    fun register(fragment: Fragment) {
        val view = fragment.view
        if (null != view) {
            register(view)
        }
    }

    fun register(dialog: Dialog) {
        val decorView = dialog.window?.decorView
        if (null != decorView) {
            register(decorView)
        }
    }

    fun register(popupWindow: PopupWindow) {
        val decorView = popupWindow.contentView
        if (null != decorView) {
            register(decorView)
        }
    }

    fun register(window: Window) {
        val decorView = window.decorView
        if (null != decorView) {
            register(decorView)
        }
    }

    /**
     * The view is added only once by identity, yet it is always dispatched, so registering again
     * reapplies the current level and reattaches the child listeners.
     */
    fun register(view: View) {
        if (!containFontSizeObserver(view)) {
            mFontSizeObserverList.add(WeakReference(view))
        }
        dispatch(view)
    }

    fun unRegister(activity: Activity) {
        val decorView = activity.findViewById<View>(Window.ID_ANDROID_CONTENT)
        if (null != decorView) {
            unRegister(decorView)
        }
    }

    fun unRegister(fragment: Fragment) {
        val view = fragment.view
        if (null != view) {
            unRegister(view)
        }
    }

    fun unRegister(dialog: Dialog) {
        val decorView = dialog.window?.decorView
        if (null != decorView) {
            unRegister(decorView)
        }
    }

    fun unRegister(popupWindow: PopupWindow) {
        val decorView = popupWindow.contentView
        if (null != decorView) {
            unRegister(decorView)
        }
    }

    fun unRegister(window: Window) {
        val decorView = window.decorView
        if (null != decorView) {
            unRegister(decorView)
        }
    }

    fun unRegister(view: View) {
        removeFontSizeObserver(view)
    }

    private fun containFontSizeObserver(any: Any): Boolean {
        // Iterating in reverse lets removeAt drop cleared entries without skipping the next index.
        for (index in mFontSizeObserverList.indices.reversed()) {
            val weakReference = mFontSizeObserverList[index]
            val ref = weakReference.get()
            if (ref === any) {
                return true
            }
            if (ref == null) {
                mFontSizeObserverList.removeAt(index)
            }
        }
        return false
    }

    /**
     * Views are re-dispatched first and listeners called second, both with the clamped old and new
     * levels.
     */
    private fun fontSizeChange(oldFontSize: Int, newFontSize: Int) {
        for (index in mFontSizeObserverList.indices.reversed()) {
            val weakReference = mFontSizeObserverList[index]
            when (val observer = weakReference.get()) {
                null -> mFontSizeObserverList.removeAt(index)
                is View -> dispatch(observer)
            }
        }
        for (index in mFontSizeChangeListeners.indices.reversed()) {
            val weakReference = mFontSizeChangeListeners[index]
            when (val listener = weakReference.get()) {
                null -> mFontSizeChangeListeners.removeAt(index)
                else -> {
                    listener.onFontSizeChange(oldFontSize, newFontSize)
                }
            }
        }
    }

    private fun removeFontSizeObserver(any: Any) {
        for (index in mFontSizeObserverList.indices.reversed()) {
            val weakReference = mFontSizeObserverList[index]
            val ref = weakReference.get()
            if (ref === any) {
                mFontSizeObserverList.removeAt(index)
                return
            }
            if (ref == null) {
                mFontSizeObserverList.removeAt(index)
            }
        }
    }

    /**
     * Checks only the direct children of the laid-out group; dispatch then recurses into any child
     * that is out of date or has no recorded level.
     */
    private val mOnLayoutChangeListener = View.OnLayoutChangeListener { v, _, _, _, _,
                                                                        _, _, _, _ ->
        if (v is ViewGroup) {
            val childCount: Int = v.getChildCount()
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val child: View = v.getChildAt(i)
                    val currentFontSize = getViewFontSizeCurrent(child)
                    val fontSize = getCurrentFontSize()
                    if (currentFontSize == null || fontSize != currentFontSize) {
                        dispatch(child)
                    }
                }
            }
        }
    }
    /**
     * Installed with setOnHierarchyChangeListener, which replaces any hierarchy listener already
     * set on that ViewGroup.
     */
    private val mOnHierarchyChangeListener: ViewGroup.OnHierarchyChangeListener = object : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            val currentFontSize = getViewFontSizeCurrent(child)
            val fontSize = getCurrentFontSize()
            if (currentFontSize == null || fontSize != currentFontSize) {
                dispatch(child)
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
        }
    }

    /**
     * The tag holds the level last applied by dispatch; null means dispatch has not yet run the
     * block, since fontAdaptive does not set it.
     */
    private fun getViewFontSizeCurrent(view: View): Int? {
        return view.getTag(R.id.calvaza_adaptive_current_text_size) as? Int
    }

    /**
     * ViewGroups get a child listener chosen by QMUISkinManager's strategy selector and are walked
     * recursively; text views get their stored block rerun.
     */
    private fun dispatch(view: View) {
        if (view is ViewGroup) {
            if (QMUISkinManager.DEFAULT_DISPATCH_LISTEN_STRATEGY_SELECTOR.select(view) == QMUISkinManager.DispatchListenStrategy.LISTEN_ON_HIERARCHY_CHANGE) {
                view.setOnHierarchyChangeListener(mOnHierarchyChangeListener)
            } else {
                view.addOnLayoutChangeListener(mOnLayoutChangeListener)
            }
            val childCount: Int = view.getChildCount()
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val child: View = view.getChildAt(i)
                    dispatch(child)
                }
            }
        } else if (view is TextView || view is QMUIQQFaceView) {
            val block = view.getTag(R.id.calvaza_adaptive_text_size_logic)
            val currentFontSize = getViewFontSizeCurrent(view)
            val fontSize = getCurrentFontSize()
            // The block reruns only when a block is stored and the recorded level differs. The
            // level tag is written before the call, so a block that throws still counts as applied
            // and its exception is swallowed.
            if (currentFontSize != fontSize && block is Function1<*, *>) {
                view.setTag(R.id.calvaza_adaptive_current_text_size, fontSize)
                try {
                    (block as Function1<View?, *>).invoke(view)
                    view.invalidate()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Stores the block and runs it at once; because no level tag is set, the first dispatch runs
     * it again.
     */
    fun <T : TextView> T.fontAdaptive(block: T.() -> Unit) {
        this.setTag(R.id.calvaza_adaptive_text_size_logic, block)
        block.invoke(this)
    }

    /**
     * Same as the TextView form, for QMUIQQFaceView.
     */
    fun QMUIQQFaceView.fontAdaptive(block: QMUIQQFaceView.() -> Unit) {
        this.setTag(R.id.calvaza_adaptive_text_size_logic, block)
        block.invoke(this)
    }

    /**
     * Call form of fontAdaptive, as FontSizeManager.fontAdaptive(view) { textSize = ... }: the block
     * runs with the view as receiver, now and again on each level change.
     */
    @JvmName("fontAdaptiveView")
    fun <T : TextView> fontAdaptive(view: T, block: T.() -> Unit) {
        // Same behaviour as the fontAdaptive extensions: the block is stored in the tag and run
        // once.
        view.setTag(R.id.calvaza_adaptive_text_size_logic, block)
        block.invoke(view)
    }

    @JvmName("fontAdaptiveView")
    fun <T : QMUIQQFaceView> fontAdaptive(view: T, block: T.() -> Unit) {
        view.setTag(R.id.calvaza_adaptive_text_size_logic, block)
        block.invoke(view)
    }

    private fun transformFontSize(): Float {
        // The level is already clamped to 0..4, so the index-1 fallback applies only when the
        // table is shorter than five entries.
        return fontSizeExtra.getOrNull(getCurrentFontSize())?: fontSizeExtra.get(1)
    }

    fun Float.toFontSize(): Float {
        return this + transformFontSize()
    }

    fun Int.toFontSize(): Int {
        // The offset is truncated by toInt, so a fractional offset would be dropped for Int sizes.
        return this + transformFontSize().toInt()
    }

    fun Float.toFontSize(index: Int): Float {
        // The index is not clamped; an out-of-range index uses entry 1, so 14f.toFontSize(7) gives
        // 14f with the default table.
        return this + (fontSizeExtra.getOrNull(index)?: fontSizeExtra.get(1))
    }

    fun Int.toFontSize(index: Int): Int {
        // Same lookup as the Float form, with the offset truncated to Int.
        return this + (fontSizeExtra.getOrNull(index)?: fontSizeExtra.get(1)).toInt()
    }

    /** Call forms of the conversions above, as FontSizeManager.toFontSize(14f) or toFontSize(14f, index). */
    @JvmName("toFontSizeValue")
    fun toFontSize(size: Float): Float = size.toFontSize()

    @JvmName("toFontSizeValue")
    fun toFontSize(size: Int): Int = size.toFontSize()

    @JvmName("toFontSizeValue")
    fun toFontSize(size: Float, index: Int): Float = size.toFontSize(index)

    @JvmName("toFontSizeValue")
    fun toFontSize(size: Int, index: Int): Int = size.toFontSize(index)

    /**
     * Runs on first access to the object and reads ModuleContext.app, which must be available by
     * then. The small-device check comes first, so a device matching both checks gets the small
     * table.
     */
    init {
        fontSizeExtra = when {
            isSmallDevice(ModuleContext.app.context) -> SMALL_DEVICE_FONT_SIZE_EXTRA
            isLargeDevice(ModuleContext.app.context) -> LARGE_DEVICE_FONT_SIZE_EXTRA
            else -> fontSizeExtra
        }
    }
}
