/*
 * Builds the white panel shown inside the story drawer, with a bottom bar that holds a back button
 * and a pager layout that a subclass supplies through initPagerLayout and that fills the space
 * above that bar. Clicks on notes, chapters and reviews, and hide requests, come in through
 * StoryDrawerPagerLayout.Callback and are passed to the outer Callback set by setCallback; while
 * no callback is set they are dropped. The pause, resume and destroy calls go to the current pager
 * layout, so initPagerLayout must run before any of them. Window insets are handled by the QMUI
 * helper defaults.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.tencent.qbar.R
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import org.jetbrains.anko.wrapContent

abstract class StoryDrawer(context: Context, val vm: StoryDetailViewModel)
    : _QMUIConstraintLayout(context), IWindowInsetLayout, StoryDrawerPagerLayout.Callback{
    /**
     * The review id is read from the view model's constructor data on each access, so it always
     * matches the current view model.
     */
    override val reviewId: String
        get() = vm.constructorData.reviewId
    private var callback: Callback? = null
    /**
     * Set only by initPagerLayout; the performOn methods throw if it has not been assigned yet.
     */
    private lateinit var mCurrentPagerLayout: StoryDrawerPagerLayout
    lateinit var bottomBar: BottomBar

    interface Callback {
        fun onNoteItemClick(note: RangeNote, showReviewPopup: Boolean)
        fun hideDrawer()
        fun goReviewDetail(review: Review)
        fun onChapterItemClick(chapter: Any)
    }

    init {
        id = QMUIViewHelper.generateViewId()
        fitsSystemWindows = true
        setBackgroundColor(ContextCompat.getColor(context,R.color.white))

        // The bar gets a generated id because the pager layout's bottom constraint points at that
        // id.
        bottomBar = BottomBar(context).apply {
            id =  View.generateViewId()
        }
        addView(bottomBar, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            alignParentHor()
            bottomToBottom = constraintParentId
        })
        // The back button does not close anything itself; it asks the callback to hide the drawer.
        bottomBar.addButton(BottomBarButton.generateBackButton(context) {
            callback?.hideDrawer()
        }, BottomBar.BottomBarButtonPosition.Left)
    }

    /**
     * Runs after this class's init block, so bottomBar already exists and its id can be used as
     * the pager's bottom anchor.
     */
    protected fun initPagerLayout(pagerLayout: StoryDrawerPagerLayout) {
        mCurrentPagerLayout = pagerLayout
        // A width and height of 0 mean match constraints, so the pager stretches across the full
        // width and from the parent's top to the top of the bottom bar.
        pagerLayout.layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
            alignParentHor()
            topToTop = constraintParentId
            bottomToTop = bottomBar.id
            if(ModuleContext.isEinkLauncher()) {
                // On the e-ink launcher the top margin leaves room for the top status bar, so the
                // pager starts below it.
                topMargin =  TopStatusContainer.TOP_STATUS_BAR_HEIGHT
            }
        }
        addView(pagerLayout)
        mCurrentPagerLayout.setCurrent(true, false)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }
    fun getCallback() = callback

    override fun hide() {
        callback?.hideDrawer()
    }

    override fun goReviewDetail(review: Review) {
        callback?.goReviewDetail(review)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for insets again once attached; together with fitsSystemWindows this makes the
        // inset handlers run against a real window.
        ViewCompat.requestApplyInsets(this)
    }
    override fun onNoteItemClick(note: RangeNote, showReviewPopup: Boolean) {
        callback?.onNoteItemClick(note, showReviewPopup)
    }

    override fun onChapterItemClick(chapter: Any) {
        callback?.onChapterItemClick(chapter)
    }
    override fun toggleViewPagerSwipe(canSwipe: Boolean) {

    }
    override fun applySystemWindowInsets19(insets: Rect?): Boolean {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }


    /**
     * 在 api >= 21 的设备上，这个方法会代替 [.applySystemWindowInsets19] 被调用。
     */
    override fun applySystemWindowInsets21(insets: WindowInsetsCompat?): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }
    fun performOnDestroy() {
        mCurrentPagerLayout.performDestroy()
    }

    fun performOnPause() {
        mCurrentPagerLayout.performPause()
    }

    fun performOnResume() {
        mCurrentPagerLayout.performResume(false)
    }
}
