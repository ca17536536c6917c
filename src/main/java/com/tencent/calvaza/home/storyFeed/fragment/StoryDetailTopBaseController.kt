/*
 * Base controller for the top section of a story detail screen: each subclass supplies the view,
 * its layout params, the refresh work and the clear step, while the base keeps the footer, the pay
 * button and the first-use setup. The usual entry is refreshWithInitCheck, which runs init once
 * and then refresh, which hands off to doRefresh. Footer rows are added with the same side
 * spacing, and the pay button is created once and then reused. Everything the controller needs
 * from the hosting screen, such as navigation, load-state reports, the lifecycle owner and view
 * registration, goes through Callback.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LifecycleOwner
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.home.storyFeed.view.StoryDetailTopFooterView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailView
import com.tencent.calvaza.home.storyFeed.view.VisibleCheckView
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.pageview.WRTwoLineButton
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen

/**
 * 不同的类型 DetailTopController 差异化处理主模块相关的逻辑
 */
abstract class StoryDetailTopBaseController(
        val context: Context,
        val viewModel: StoryDetailViewModel,
        val callback: Callback
) : AnkoLogger {

    abstract val view: View

    abstract fun createLayoutParam(): CoordinatorLayout.LayoutParams

    /**
     * Only the base init sets this to true, so a subclass that overrides init without calling
     * super will have init run again on every refreshWithInitCheck.
     */
    protected var isInited = false
        private set
    /**
     * Read once from the dimension resource when the controller is built, and used as both the
     * left and right margin of every footer row.
     */
    val spaceHor = context.dimen(R.dimen.review_detail_padding_horizontal)
    /**
     * QMUIContinuousNestedTopDelegate 需要的 footer 区域，下面 header 部分为普通的 View
     */
    val footerView = StoryDetailTopFooterView(context) {
        // Each VisibleCheckView the footer passes to this lambda is sent straight to the callback
        // for registration.
        callback.registerVisibleRectCheckView(it)
    }

    /** A pay chapter's pay button, among the footer's rows; a tap goes to callback.onPayButtonClick(). Made on first show. */
    private var footerPayButton: WRTwoLineButton? = null

    /** Shows the pay button in the footer with [text] (e.g. the chapter's price). */
    fun showPayButton(text: String) {
        // The first call creates the button, wires its click and appends it as a footer row. Later
        // calls reuse the stored button, so the row is added only once.
        val button = footerPayButton ?: WRTwoLineButton(context).also {
            it.setOnClickListener { callback.onPayButtonClick() }
            addFooterRow(it)
            footerPayButton = it
        }
        button.render(text, null)
        // This makes the button visible again after an earlier hidePayButton set it to GONE.
        button.visibility = View.VISIBLE
    }

    fun hidePayButton() {
        // Before the first showPayButton there is no button yet, so this does nothing.
        footerPayButton?.visibility = View.GONE
    }

    /** Adds [row] to the footer's rows: full width, with the side spacing. */
    protected fun addFooterRow(row: View) {
        // Rows are appended at the end of itemsLayout, so they appear in the order this method is
        // called.
        footerView.itemsLayout.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = spaceHor
            rightMargin = spaceHor
        })
    }

    protected open fun init(reviewWithExtra: ReviewWithExtra) {
        isInited = true
    }

    /**
     * This skips the init check, so a caller that may run before init should use
     * refreshWithInitCheck instead.
     */
    fun refresh(reviewWithExtra: ReviewWithExtra) {
        doRefresh(reviewWithExtra)
    }

    abstract fun doRefresh(reviewWithExtra: ReviewWithExtra)

    open fun onResume() {

    }

    open fun onActivityCreated() {
    }

    open fun onPause() {

    }

    open fun onScroll() {

    }

    open fun popBackStack(): Boolean {
        return false
    }

    /**
     * On the first call, init runs before refresh, so doRefresh sees the state init set up. Both
     * calls receive the same reviewWithExtra.
     */
    fun refreshWithInitCheck(reviewWithExtra: ReviewWithExtra) {
        WRLog.log(Log.INFO, loggerTag, "refreshWithInitCheck")
        if (!isInited) {
            init(reviewWithExtra)
        }
        refresh(reviewWithExtra)
    }

    protected open fun readMore() {

    }

    abstract fun clear(coordinatorLayout: CoordinatorLayout)

    open fun countOperatingTime() {
    }

    interface Callback {
        fun gotoReviewDetail(review: Review, scrollToComment: String?)
        fun onTopViewLoadError(type: Int)
        fun onTopViewLoading()
        fun onTopViewLoadFinish()
        val fragment: CalvaZaFragment
        val activity: Activity?
        fun onPayButtonClick()
        fun startFragment(fragment: CalvaZaFragment)
        fun handleShelfAdd(v: View)
        // A function, not a property: the implementing view's own getRootView() answers it.
        fun getRootView(): StoryDetailView
        fun startActivity(intent: Intent)

        fun notifyGreenType(isGreenType: Boolean)
        /**
         * This is one of two overloads: this one takes a review id and a type, and the other takes
         * the whole ReviewWithExtra.
         */
        fun gotoStoryDetailAndDestroyCurrent(reviewId: String, type: Int)
        val maxContentHeight: Int
        fun registerVisibleRectCheckView(visibleCheckView: VisibleCheckView)

        val parentLifecycleOwner: LifecycleOwner

        fun onScrollToBookMark()

        fun gotoBookDetail(review: ReviewWithExtra)

        fun gotoStoryDetailAndDestroyCurrent(review: ReviewWithExtra)

        fun scrollToBookMark(bookMark: RangedBestMarkContent)
    }
}
