/*
 * Provides an abstract themed RelativeLayout base for PDF catalog views. Subclasses supply the
 * actual scrolling and data handling. Requests made before isInited is true are queued in
 * mDelayToUI. runDelay later runs that queue on the main thread and drains mDelayToBackground on a
 * background thread. An EmptyView is created lazily for empty or loading states. The view also
 * reacts to notch-inset changes on attach and on configuration changes.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.pdf.fragment.PdfInfo
import com.tencent.calvaza.reader.container.themeview.ThemeRelativeLayout
import com.tencent.calvaza.ui.emptyView.EmptyView
import moai.concurrent.Threads
import org.jetbrains.anko.AnkoLogger

abstract class BasePdfCatalog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ThemeRelativeLayout(context, attrs),INotchInsetConsumer,AnkoLogger {

    /**
     * delayInit runs this once and then nulls it, so a second delayInit call does nothing until it
     * is assigned again.
     */
    protected var mDelayInitRunnable: Runnable? = null
    // Actions queued until the catalog is initialized, keyed so repeated requests replace each other
    protected var mDelayToUI: MutableMap<String, Runnable> =  LinkedHashMap()
    /**
     * runDelay drains this list oldest-first with removeAt(0).
     */
    protected var mDelayToBackground: ArrayList<Runnable> = ArrayList()
    /**
     * smoothScrollTop reads this flag to choose between running now and queueing.
     */
    protected var isInited = false
    protected var mCatalogEmptyView: EmptyView? = null

    fun delayInit() {
        mDelayInitRunnable?.let {
            it.run()
            mDelayInitRunnable = null
        }
    }

    protected abstract fun doSmoothScrollBottom()
    protected abstract fun doSmoothScrollTop()
    protected open fun initEmptyView() {
        mCatalogEmptyView = EmptyView(context)
        addView(mCatalogEmptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    open fun initExtra() {

    }

    /**
     * The list fills the parent and is pinned to its bottom edge.
     */
    protected open fun initListViewLayoutParams(): LayoutParams {
        val listViewLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        listViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        return listViewLayoutParams
    }

    open fun notifyDataSetChanged() {
    }

    open fun setSelection(useAnimation: Boolean) {
    }

    open fun setSelection() {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When notches lack official support, a configuration change such as a rotation may move
        // the insets, so they are checked again.
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    /**
     * This returns true and does no inset work itself. Subclasses can override it.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        return true
    }

    protected open fun doSetPdfInfo(pdfInfo: PdfInfo) {
    }

    // Runs the queued UI actions on the main thread and drains the background queue off it
    protected open fun runDelay() {
        Threads.runOnMainThread {
            if (mDelayToUI.isNotEmpty()) {
                // The map is a LinkedHashMap, so queued actions run in the order their keys were
                // first inserted.
                mDelayToUI.entries.forEach {
                    it.value.run()
                }
            }
            // The clear happens inside the posted block, after the actions have run.
            mDelayToUI.clear()
        }
        Threads.runInBackground {
            // Any runnables appended while the loop runs are also taken before it exits.
            while (mDelayToBackground.isNotEmpty()) {
                val run = mDelayToBackground.removeAt(0)
                run.run()
            }
        }
    }

    fun setPdfInfo(pdfInfo: PdfInfo) {
        doSetPdfInfo(pdfInfo)
    }

    open fun smoothScrollTop() {
        if (!isInited) {
            // For example, three calls made before init leave a single entry, so runDelay scrolls
            // once.
            mDelayToUI["smoothScrollTop"] = Runnable {
                doSmoothScrollTop()
            }
        } else {
            doSmoothScrollTop()
        }
    }

    open fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean) {
        if (isEmpty) {
            // The empty view is only built the first time an empty state is shown.
            if (mCatalogEmptyView == null) {
                initEmptyView()
            }
            mCatalogEmptyView!!.visibility = View.VISIBLE
            if (isLoading) {
                mCatalogEmptyView!!.show(true)
            } else {
                // The non-loading empty state shows the fixed message "目录数据为空" (the catalog data
                // is empty).
                mCatalogEmptyView!!.show("目录数据为空", null)
            }
            mCatalogEmptyView!!.setLoadingShowing(isLoading, false)
            mCatalogEmptyView!!.setLoadingStart(isLoading, false)
        } else {
            // A non-empty state hides an existing empty view and never creates one.
            if (mCatalogEmptyView != null) {
                mCatalogEmptyView!!.visibility = View.GONE
            }
        }
    }
}
