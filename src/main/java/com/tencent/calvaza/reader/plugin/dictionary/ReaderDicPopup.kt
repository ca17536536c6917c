/*
 * Shows a dictionary popup over the reader page for a chosen word. Assigning searchText drops old
 * results and any pending request. It then queries the network dictionary when connected. If that
 * call fails, returns a status other than 1 or has a null message, it falls back to the local
 * dictionary. With no connection it goes straight to the local dictionary. Every result change
 * ends in renderQueryResult, which hands the word, the finished flag and both result sets to the
 * PopupDicView built in onCreateRootView. The placement on show and on resize keeps the window
 * clear of occupiedRect.
 */
package com.tencent.calvaza.reader.plugin.dictionary

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.dictionary.DictionaryService
import com.tencent.calvaza.dictionary.local.DictionaryBaseResult
import com.tencent.calvaza.dictionary.net.DictionaryQueryResult
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.view.PopupDicView
import com.tencent.calvaza.reader.container.view.WrReaderListPopup
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class ReaderDicPopup(context: Context) : WrReaderListPopup(context) {

    /**
     * Assigned only in onCreateRootView, while renderQueryResult reads it, so assigning searchText
     * before the root view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var popupDicView: PopupDicView

    var searchText: String? = null
        set(value) {
            // Assigning the same word again does nothing. Clearing the subscription first drops
            // any in-flight reply for the previous word, so it cannot overwrite the new word's
            // results. A non-null value is required, since query() dereferences it with !!.
            if (field != value) {
                field = value
                queryFinished = false
                mCompositeSubscription.clear()
                setNetworkQueryResult(null)
                setLocalQueryResult(ArrayList())
                renderQueryResult()
                query()
            }
        }

    /**
     * Holds the pending network query so that a new searchText can cancel it.
     */
    private val mCompositeSubscription = CompositeSubscription()
    private var networkQueryResult: DictionaryQueryResult? = null
    private var localQueryResult: List<DictionaryBaseResult> = ArrayList()

    /**
     * Set to true once a network or local answer for the current word is stored, even an empty
     * one, so the view can tell "no result" from "still loading".
     */
    var queryFinished = false
    /**
     * Area the popup tries not to cover. It is read only by the placement in onShowBegin and
     * onWindowSizeChange.
     */
    var occupiedRect = Rect(0, 0, 0, 0)

    fun query() {
        // The local path is synchronous and renders at once. The network path renders later, in
        // its subscriber on the main thread.
        if (NetworkUtil.isNetworkConnected()) {
            WRLog.log(Log.INFO, TAG, "query word from NetWork $searchText")

            queryNetWork(searchText!!)
        } else {
            WRLog.log(Log.INFO, TAG, "query word from Local $searchText")

            queryLocal(searchText!!)
            renderQueryResult()
        }
    }

    private fun goSearchWithStore() {
        searchText?.apply {
            mContext.startActivity(CalvaZaFragmentActivity.createIntentForSearchFragment(mContext, this))
            onGoSearch?.invoke()
        }
    }

    private fun queryLocal(word: String) {
        val dictionaryBaseResults = WRKotlinService.of(DictionaryService::class.java).queryLocalDictionary(word).means
        if (dictionaryBaseResults.isEmpty()) {
            WRLog.log(Log.INFO, TAG, "query local word $word no result")
        }

        // Marked finished even when the local list is empty.
        queryFinished = true
        setLocalQueryResult(dictionaryBaseResults)
    }

    private fun queryNetWork(word: String) {
        // Errors become a single null emission, so a failure reaches the local fallback branch
        // below instead of an error terminal event.
        val queryDisposable = WRKotlinService.of(DictionaryService::class.java).query(word)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.just<DictionaryQueryResult>(null))
                .subscribe { dictionaryQueryResult ->
                    if (dictionaryQueryResult != null && dictionaryQueryResult.status == 1) {
                        // Status 1 with a null message is handled like a failure.
                        if (dictionaryQueryResult.message == null) {
                            WRLog.log(Log.INFO, TAG, "querying $word by network success but result is null ")
                            queryLocal(word)
                        } else {
                            queryFinished = true
                            setNetworkQueryResult(dictionaryQueryResult)
                        }
                    } else {
                        // network failed or returned a bad status: fall back to the local dictionary
                        queryLocal(word)
                    }

                    // Runs after either branch. The setters may already have rendered, so the view
                    // can receive the same state twice.
                    renderQueryResult()
                }
        mCompositeSubscription.add(queryDisposable)
    }

    private fun renderQueryResult() {
        popupDicView.renderResult(
                searchText ?: "",
                queryFinished,
                networkQueryResult,
                localQueryResult
        )
    }

    private fun setLocalQueryResult(localQueryResults: List<DictionaryBaseResult>) {
        // Uses equals, so replacing an empty list with another empty list causes no render.
        if (this.localQueryResult != localQueryResults) {
            this.localQueryResult = localQueryResults
            renderQueryResult()
        }
    }

    private fun setNetworkQueryResult(queryResult: DictionaryQueryResult?) {
        if (this.networkQueryResult != queryResult) {
            this.networkQueryResult = queryResult
            renderQueryResult()
        }
    }

    /**
     * The network result counts only when its message is non-null and non-empty, which is why
     * false == is used. Example: a null message and an empty local list give false even when
     * finished.
     */
    val hasQueryResult: Boolean
        get() = queryFinished && (false == networkQueryResult?.message?.isEmpty() ||
                localQueryResult.isNotEmpty())

    override fun makeHeightMeasureSpec(view: View): Int {
        return View.MeasureSpec.makeMeasureSpec(h.a(view.context, R.dimen.query_height), View.MeasureSpec.AT_MOST)
    }

    override fun makeWidthMeasureSpec(view: View): Int {
        // Takes the smaller of e_2.b(view) and the query_width dimension, then subtracts the right
        // content margin twice. Example: 600 and 500 with a margin of 20 give an exact width of
        // 460.
        return View.MeasureSpec.makeMeasureSpec(
                Math.min(e_2.b(view), h.a(view.context, R.dimen.query_width)) -
                PageView.getContentRightMargin(view) * 2, View.MeasureSpec.EXACTLY)
    }

    override fun onCreateRootView(context: Context): View {
        popupDicView = PopupDicView(context)
        val closeView = popupDicView
        closeView.setCloseClick{ dismiss() }
        popupDicView.search.setOnClickListener { goSearchWithStore() }
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        closeView.layoutParams = layoutParams

        // Scrolls back to the top on dismiss, so the next word's meaning starts at the beginning.
        this.setOnDismissListener{ popupDicView.scroller.scrollTo(0, 0) }

        return popupDicView
    }

    override fun onDecorLayoutChange(changed: Boolean, yOffset: Int, height: Int) {

    }

    override fun onShowBegin(parent: View, attachedView: View): Point {
        // The window takes no focus and does not handle outside touches.
        mWindow.isOutsideTouchable = false
        mWindow.isFocusable = false

        // centered horizontally; placed above the occupied area if it fits, otherwise below it, otherwise at the top
        val x = (e_2.b(parent) - mWindowWidth) / 2
        // Example: header margin 40, window height 300, occupiedRect.top 200, e_2.a(parent) 1000,
        // occupiedRect.bottom 500, bottom margin 40. Since 340 > 200 but 340 ≤ 500, y = 1000 − 40
        // − 300 = 660.
        val y = if (PageView.getHeaderMargin(parent) + mWindowHeight <= occupiedRect.top)
            PageView.getHeaderMargin(parent)
        else if (PageView.getContentBottomMargin(parent) + mWindowHeight <= e_2.a(parent) - occupiedRect.bottom)
            e_2.a(parent) - PageView.getContentBottomMargin(parent) - mWindowHeight
        else
            PageView.getHeaderMargin(parent)
        return Point(x, y)
    }

    override fun onShowConfig() {
        super.onShowConfig()
        mWindow.isOutsideTouchable = false
        mWindow.isFocusable = false
    }

    override fun onShowEnd() {
        super.onShowEnd()
        // Turns off any dimming behind the popup once it has been shown.
        dimBehind(0f)
    }

    override fun onWindowSizeChange() {
        // Applies the same placement rule as onShowBegin, measured from the root view, and moves
        // the live window.
        val x = (e_2.b(mRootView) - mWindowWidth) / 2
        val y = if (PageView.getHeaderMargin(mRootView) + mWindowHeight <= occupiedRect.top)
            PageView.getHeaderMargin(mRootView)
        else if (PageView.getContentBottomMargin(mRootView) + mWindowHeight <= e_2.a(mRootView) - occupiedRect.bottom)
            e_2.a(mRootView) - PageView.getContentBottomMargin(mRootView) - mWindowHeight
        else
            PageView.getHeaderMargin(mRootView)
        mWindow.update(x, y, mWindowWidth, mWindowHeight)
    }

    /**
     * Invoked only after the search activity has been started from the popup's search button.
     */
    var onGoSearch: (() -> Unit)? = null

    companion object {

        private val TAG = "ReaderDicPopup"
    }
}
