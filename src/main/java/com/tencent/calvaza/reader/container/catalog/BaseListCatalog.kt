/*
 * Adds a list on top of BaseCatalog: subclass hooks build the ListView and adapter during
 * construction, and a deferred runnable later attaches them on the main thread, calls runDelay and
 * only then sets isInited. Both scroll methods jump near the target first and smooth-scroll the
 * rest.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.AnkoLogger
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class BaseListCatalog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : BaseCatalog(context), AnkoLogger {
    /**
     * Built by the subclass hook while this superclass constructor runs, before any subclass field
     * initializers, so overrides must not depend on their own initialized fields.
     */
    protected var mCatalogListView: ListView = initListView()
    protected var mCatalogAdapter: ListAdapter = initAdapter()

    init {
        // The property initializers above run before this block, so the runnable captures the list
        // and adapter already built; the error branch only logs.
        mDelayInitRunnable = Runnable {
            Observable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val params: RelativeLayout.LayoutParams = initListViewLayoutParams()
                        params.run {
                            addView(mCatalogListView, params)
                        }
                        mCatalogListView.adapter = mCatalogAdapter
                        runDelay()
                        isInited = true
                    }) { error ->
                        WRLog.log(Log.ERROR, loggerTag, " init error, " + error.message)
                    }
        }
    }

    protected abstract fun initListView(): ListView

    protected abstract fun initAdapter(): ListAdapter

    override fun doScrollBottom() {
        val count = mCatalogAdapter.count
        val lastVisiblePosition = mCatalogListView.lastVisiblePosition
        // With 100 items, a last visible position of 85 passes (85 >= 80) and smooth-scrolls to
        // 99, while at 30 it first jumps to row 80.
        if (lastVisiblePosition >= count - 20) {
            mCatalogListView.smoothScrollToPosition(count - 1)
        } else {
            // Jump close to the end first so the smooth scroll stays short
            val fastPosition = count - 20
            mCatalogListView.setSelection(fastPosition)
            // Posted to the view so the smooth scroll runs after the setSelection jump has been
            // handled.
            mCatalogListView.post { -> mCatalogListView.smoothScrollToPosition(count - 1) }
        }
    }

    override fun doScrollTop() {
        val firstVisiblePosition = mCatalogListView.firstVisiblePosition
        if (firstVisiblePosition == 0) {
            return
        }
        // A first visible position of 5 smooth-scrolls straight to 0, while 50 first jumps to row
        // 10.
        if (firstVisiblePosition <= 10) {
            mCatalogListView.smoothScrollToPosition(0)
        } else {
            // Jump close to the top first so the smooth scroll stays short
            mCatalogListView.setSelection(10)
            mCatalogListView.post { -> mCatalogListView.smoothScrollToPosition(0) }
        }
    }

    val listView: ListView
        get() = mCatalogListView

    override fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean, isError: Boolean) {
        super.toggleEmptyView(isEmpty, isLoading, isError)
        // The list stays visible while loading, so only the empty or error states hide it.
        mCatalogListView.visibility = if (isEmpty || isError) GONE else VISIBLE
    }

    /**
     * Takes the tag from AnkoLogger explicitly.
     */
    override val loggerTag: String
        get() = super<AnkoLogger>.loggerTag
}
