/*
 * Builds a review-detail screen by stacking several children: a nested-scroll coordinator with the
 * review content and a bottom comment panel, an empty view, a bottom bar, an emoji panel, a
 * full-screen image overlay and an optional top bar. The toolbar from createToolBar reports taps
 * and input back through the BaseReviewDetailOperatorLayout.Callback overrides here. Those
 * overrides pass comments, likes and drafts to the view model, and pass emoji-panel and share
 * events to the Callback. Drafts are stored under a key built from the rendered review and the
 * targeted comment's author, so render must supply a review before commenting, liking or drafting
 * can act. Subclasses customise the screen through open hooks, and several of those hooks are
 * called while this constructor is still running.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedBottomAreaBehavior
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout
import com.qmuiteam.qmui.nestedScroll.QMUIDraggableScrollBar
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout2
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.User
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

import moai.core.utilities.string.StringExtention

import org.jetbrains.anko.backgroundColor

/**
 * Owns no data source. Everything it shows comes through render, and every user action is passed
 * on to vm or cb.
 */
open class ReviewDetailView(
    val frag: CalvaZaFragment,
    val vm: ReviewDetailViewModel,
    val cb: Callback
) : QMUIWindowInsetLayout2(frag.context), BaseReviewDetailOperatorLayout.Callback, EmptyPresenter {
    // Renamed getter: getX() below is the function form Java and older callers use.
    @get:JvmName("coordinatorLayoutValue")
    val coordinatorLayout: WRCoordinatorLayout
    /**
     * Full-screen image overlay that starts hidden. It is added after the main content so it draws
     * above it, and tapping it hides it again.
     */
    val imageViewer: ImageViewer
    // Renamed getter: getX() below is the function form Java and older callers use.
    @get:JvmName("coordinatorWrapperValue")
    val coordinatorWrapper: ReviewDetailScrollLayoutWrapper
    /**
     * Emoji panel pinned to the parent's bottom. Its visibility is the only state
     * toggleQQFacePanel checks.
     */
    private val qqFaceView: View
    private val mEmptyView: EmptyView
    // Renamed getter: getX() below is the function form Java and older callers use.
    @get:JvmName("bottomBarValue")
    val bottomBar: BottomBar
    /**
     * After the first jump to the comment area this points at scrollInfoBundle. Each later jump
     * saves into that same Bundle, so only the latest position is kept.
     */
    var lastScrollInfo: Bundle? = null
    var toolbar: BaseReviewDetailOperatorLayout

    var targetViewBottom = -1
    protected var mChapterReview: ChapterFakeReview? = null
    private var mLastKeyBoardOrQQFaceShowSuccess = false
    protected var mReview: ReviewWithExtra? = null
    /**
     * Stays KEYBOARD_HEIGHT_NOT_SET until assigned. Until then getQqFaceViewHeight falls back to
     * the 200dp default.
     */
    private var keyboardHeight = -1
    /**
     * Kept as one Runnable instance so removeCallbacks in toggleQQFacePanel can cancel a delayed
     * hide that is still pending.
     */
    var hideEmojiPanelAction = Runnable { toggleQQFacePanel(false) }

    var targetCommentView: View? = null
    /**
     * comment() and generateDraftKey look this id up in hotComments first, then in comments. If
     * neither list matches, the comment targets the review itself.
     */
    private var targetCommentId = -1
    private val DEFAULT_QQFACE_VIEW_HEIGHT: Int = QMUIDisplayHelper.dp2px(context, 200)

    private val KEYBOARD_HEIGHT_DETECT = QMUIDisplayHelper.dp2px(context, 100)

    private val tempRect = Rect()

    lateinit var panelBottomView: BaseReviewDetailBottomPanel
    private val scrollInfoBundle = Bundle()

    /**
     * All three constants equal -1. KEYBOARD_HEIGHT_NOT_SET is compared against keyboardHeight,
     * and NO_TARGET_COMMENT_VIEW is passed as the commentId of showChatEditor.
     */
    companion object {
        const val KEYBOARD_HEIGHT_NOT_SET = -1
        const val NO_TARGET_COMMENT_VIEW = -1
        const val TYPE_COMMENT_REVIEW = -1
    }

    /**
     * Children are added in drawing order: scroll wrapper, empty view, bottom bar, emoji panel,
     * image viewer, then the top bar if there is one. The hooks onCoordinatorLayoutInit,
     * initGestureDetector, createEmptyView, createToolBar, createTopBar and onCreateBottomPanel
     * run here, before any subclass property is initialised, so overrides must not read their own
     * class's fields.
     */
    init {
        backgroundColor = Color.WHITE
        coordinatorLayout = object : WRCoordinatorLayout(context) {
            // Assigned by createScrollBar. It stays null until the coordinator builds its bar.
            private var scrollBar: View? = null
            private val gestureDetector: GestureDetector?

            init {
                onCoordinatorLayoutInit(this)
                setEnableScrollBarFadeInOut(false)
                // The scroll bar is passed as a lambda rather than a value because it may not
                // exist yet when the detector is created.
                gestureDetector = initGestureDetector(this) { scrollBar }
            }

            override fun createScrollBar(context: Context): QMUIDraggableScrollBar {
                // The !! throws if the drawable cannot be loaded.
                val scrollBarDrawable = ContextCompat.getDrawable(context, R.drawable.eink_s_reading_scroller)!!
                return QMUIDraggableScrollBar(context, scrollBarDrawable).also {
                    scrollBar = it
                    it.setAdjustDistanceWithAnimation(false)
                }
            }

            // A null event returns false. When the detector consumes an event, children still
            // receive it as ACTION_CANCEL, so any press they were tracking ends, and true is
            // returned. The base initGestureDetector returns null, so by default every event goes
            // straight to super.
            override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
                event ?: return false
                if (gestureDetector != null && !useSuperDispatchTouchEvent() && gestureDetector.onTouchEvent(event)) {
                    // the gesture was consumed: cancel the event for the children
                    event.action = MotionEvent.ACTION_CANCEL
                    super.dispatchTouchEvent(event)
                    return true
                }
                return super.dispatchTouchEvent(event)
            }

            // Forwards the end of a scroll-bar drag to the subclass hook.
            override fun onDragEnd() {
                onDragScrollBarEnd()
            }
        }
        imageViewer = ImageViewer(context).apply {
            visibility = View.GONE
        }
        // The wrapper, not the coordinator itself, is what gets added to this view.
        coordinatorWrapper = ReviewDetailScrollLayoutWrapper(coordinatorLayout)
        qqFaceView = LayoutInflater.from(context).inflate(R.layout.qqface_layout, this, false)
        mEmptyView = createEmptyView(context)
        toolbar = createToolBar(context, this)
        bottomBar = BottomBar(context).apply {
            id = QMUIViewHelper.generateViewId()
            fitsSystemWindows = true
        }

        addView(coordinatorWrapper, ConstraintLayout.LayoutParams(matchParent, matchParent))
        // emptyView's getter returns mEmptyView, so this adds the same object created above.
        addView(emptyView, ConstraintLayout.LayoutParams(matchParent, matchParent))

        // Width 0 together with alignParentHor makes the bar stretch between the parent's left and
        // right edges.
        addView(bottomBar, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            bottomToBottom = constraintParentId
            alignParentHor()
        })

        addView(qqFaceView, ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
            bottomToBottom = constraintParentId
        })
        addView(imageViewer, ConstraintLayout.LayoutParams(matchParent, matchParent))

        // The base createTopBar returns null, so a top bar appears only when a subclass supplies
        // one.
        createTopBar(context)?.let { topBar ->
            addView(topBar, ConstraintLayout.LayoutParams(0, wrapContent).apply {
                topToTop = constraintParentId
                alignParentHor()
            })

        }

        imageViewer.onClick {
            hideImageViewer()
        }

        // Has to run before any render call, because render uses the lateinit panelBottomView.
        initPanelBottomView()
        showLoading()
        // onScroll is left empty; only changes of scroll state are handled.
        coordinatorLayout.addOnScrollListener(object : QMUIContinuousNestedScrollLayout.OnScrollListener {
            override fun onScroll(scrollLayout: QMUIContinuousNestedScrollLayout?, topCurrent: Int, topRange: Int, offsetCurrent: Int, offsetRange: Int, bottomCurrent: Int, bottomRange: Int) {
            }

            override fun onScrollStateChange(scrollLayout: QMUIContinuousNestedScrollLayout?, newState: Int, truth: Boolean) {
                if (newState == 1) {
                    // 拖拽后隐藏输入框 和 qqface panel
                    if (mLastKeyBoardOrQQFaceShowSuccess || getQqFaceView().visibility == View.VISIBLE) {
                        // Posting runs hideChatEditor on a later pass of the message loop instead
                        // of inside the scroll-state callback.
                        post {
                            hideChatEditor()
                        }
                    }
                    getCoordinatorLayout().setKeepBottomAreaStableWhenCheckLayout(false)
                }
            }
        })
    }

    private val fakeBundle = Bundle()

    /**
     * Saves nothing when generateDraftKey returns null.
     */
    private fun addDraft() {
        generateDraftKey()?.let { key ->
            vm.addDraft(key, toolbar.getInputContent(), toolbar.ifRepostSelect)
        }
    }

    /**
     * Does nothing until a review has been rendered. If no comment matches targetCommentId, null
     * is passed as the target. The input is cleared only after its text has been handed to vm.
     */
    private fun comment() {
        mReview?.let {
            val targetComment = it.hotComments?.find { it.id == targetCommentId }
                ?: it.comments.find { it.id == targetCommentId }

            vm.comment(it, targetComment, toolbar.getInputContent())
            toolbar.inputText = ""
        }

    }

    /**
     * Write-review style shares one fixed key. Otherwise the key is the review id plus the target
     * comment author's id. For example, review 42 with a comment by user 7 gives "42_7", and with
     * no matching comment it gives "42_" followed by the review author's id. Returns null when not
     * in write-review style and no review is set.
     */
    private fun generateDraftKey(): String? {
        return if (toolbar.isWriteReviewStyle()) {
            "chapter_Key"
        } else {
            mReview?.let {
                val targetComment = it.hotComments?.find { it.id == targetCommentId }
                    ?: it.comments.find { it.id == targetCommentId }
                val targetCommentUser: User? = targetComment?.author
                StringBuilder(it.id.toString()).apply {
                    append("_")
                    if (targetCommentUser != null) {
                        append(targetCommentUser.id)
                    } else {
                        append(it.author.id)
                    }
                }.toString()
            }
        }
    }

    private fun getQqFaceViewHeight(): Int {
        if (keyboardHeight != KEYBOARD_HEIGHT_NOT_SET) {
            return keyboardHeight
        }
        return DEFAULT_QQFACE_VIEW_HEIGHT
    }

    /**
     * The behavior makes the coordinator treat the panel as its nested bottom scroll area.
     */
    private fun initPanelBottomView() {
        panelBottomView = onCreateBottomPanel(frag, vm, cb)
        coordinatorLayout.setBottomAreaView(
            panelBottomView,
            CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
                behavior = QMUIContinuousNestedBottomAreaBehavior()
            }
        )
    }

    private fun removeDraft() {
        generateDraftKey()?.let { key ->
            vm.removeDraft(key)
        }
    }

    fun showChatEditor(authorName: String?, commentId: Int, commentView: View? = null) {}

    /**
     * Restores the draft text, puts the cursor at its end and restores the repost checkbox. With
     * no draft, or empty content, it clears the input and unchecks repost.
     */
    private fun showDraft() {
        val model = generateDraftKey()?.let { key ->
            vm.getDraft(key)
        }
        if (model != null && !model.content.isNullOrEmpty()) {
            toolbar.inputText = model.content
            toolbar.setInputSelection(model.content.length)
            toolbar.setRepostCheckBoxSelect(model.isCommentWithRepost)
        } else {
            toolbar.inputText = ""
            toolbar.setRepostCheckBoxSelect(false)
        }
    }

    /**
     * Cancels any pending delayed hide first, so an explicit call wins over it. The early returns
     * mean cb is notified only when visibility actually changes.
     */
    private fun toggleQQFacePanel(show: Boolean) {
        removeCallbacks(hideEmojiPanelAction)
        if (qqFaceView.visibility == View.VISIBLE && show) {
            return
        }

        if (qqFaceView.visibility == View.GONE && !show) {
            return
        }

        if (show) {
            qqFaceView.visibility = View.VISIBLE
            cb.onQQFaceViewToggle(true)
        } else {
            qqFaceView.visibility = View.GONE
            cb.onQQFaceViewToggle(false)
        }
    }

    /**
     * sendText calls this in write-review style, passing the toolbar's secret checkbox value.
     */
    open fun addChapterReview(text: String, secret: Int) {}
    open fun useSuperDispatchTouchEvent(): Boolean {
        return false
    }

    protected open fun onCoordinatorLayoutInit(layout: WRCoordinatorLayout) {}
    protected open fun onDragScrollBarEnd() {}
    open fun showActionBar(show: Boolean) {}

    open fun createTopBar(context: Context): ViewGroup? = null

    fun renderTTSToolbar(chapterReview: ChapterFakeReview) {
        mChapterReview = chapterReview
    }

    fun renderTTSCommentCount(count: Int) {}

    fun scrollToBottomInnerPos(viewPager: Int, pos: Int, offset: Int) {}
    open fun getCurrentChapterInfo(): String = ""

    protected open fun onScrollUp() {}
    protected open fun onScrollDown() {}
    protected open fun onScrollUpWithSelection() {}
    protected open fun onScrollDownWithSelection() {}
    protected open fun removeSelection() {}
    protected open fun hasSelection(): Boolean = false
    protected open fun handleTap(e: MotionEvent): Boolean = false
    /**
     * Returning null turns off custom gesture handling in the coordinator. getScrollBar can return
     * null before the bar is created.
     */
    protected open fun initGestureDetector(layout: WRCoordinatorLayout, getScrollBar: () -> View?): GestureDetector? = null

    fun getQqFaceView(): View = qqFaceView
    protected open fun createEmptyView(context: Context): EmptyView {
        val emptyView = EmptyView(context)
        emptyView.backgroundColor = Color.WHITE
        emptyView.isClickable = true
        return emptyView
    }

    protected fun getMEmptyView(): EmptyView {
        return mEmptyView
    }

    protected open fun createToolBar(context: Context, callback: BaseReviewDetailOperatorLayout.Callback): BaseReviewDetailOperatorLayout {
        return ReviewDetailOperatorLayout(context, callback)
    }

    /**
     * Returns true when the toolbar reports no comments, so tapping opens the editor instead of
     * scrolling to the comment area.
     */
    open protected fun shouldShowChatEditorWhenClickComment2(): Boolean {
        return toolbar.getCommentViewCount() <= 0
    }

    open protected fun onCreateBottomPanel(frag: CalvaZaFragment, vm: ReviewDetailViewModel, callback: BaseReviewDetailBottomPanel.Callback): BaseReviewDetailBottomPanel {
        return ReviewDetailBottomPanel(frag, vm, callback)
    }

    /**
     * Does nothing while detached from a window. The draft is saved or removed before inputText is
     * cleared, because addDraft reads the current input.
     */
    fun hideChatEditor() {
        if (!ViewCompat.isAttachedToWindow(this)) {
            return
        }
        toolbar.showNormalStatus()
        toggleQQFacePanel(false)
        if (!toolbar.getInputContent().isBlank()) {
            addDraft()
        } else {
            removeDraft()
        }
        toolbar.inputText = ""
        toolbar.hideKeyboard()
        targetCommentView = null
    }

    override fun onClickComment1() {
        showChatEditor(null, NO_TARGET_COMMENT_VIEW)
    }

    /**
     * When the bottom view is visible with its top within one toolbar height of the bottom edge,
     * this returns to the saved position, or to the top if nothing was saved. Otherwise it saves
     * the current position, shows the bottom view and scrolls it to the top. For example, with
     * height 1000 and toolbar 100, a top at 900 or less counts as showing.
     */
    override fun onClickComment2() {
        if (shouldShowChatEditorWhenClickComment2()) {
            showChatEditor(null, NO_TARGET_COMMENT_VIEW)
            return
        }
        // Returns silently if the coordinator's bottomView is not a View.
        val bottomViewParams = coordinatorLayout.bottomView as? View ?: return
        if (bottomViewParams.visibility == View.VISIBLE && bottomViewParams.top <= coordinatorLayout.height - dimen(com.tencent.calvaza.eink.R.dimen.toolbar_height)) {
            lastScrollInfo?.let {
                coordinatorLayout.restoreScrollInfo(it)
            } ?: coordinatorLayout.scrollToTop()
        } else {
            coordinatorLayout.saveScrollInfo(scrollInfoBundle)
            lastScrollInfo = scrollInfoBundle

            if (bottomViewParams.visibility != View.VISIBLE) {
                bottomViewParams.visibility = View.VISIBLE
            }
            coordinatorLayout.scrollBottomViewToTop()
        }
    }


    /**
     * The load direction is taken from the view model, not chosen here.
     */
    override fun onClickPraise(view: View) {
        vm.like(mReview, vm.praiseLoadDirection)
    }

    override fun onClickFunIcon(view: View) {
        cb.doShareReview(mReview, 3, view, false)
    }


    /**
     * Input that StringExtention treats as blank is rejected.
     */
    override fun isInputLegal(text: CharSequence?): Boolean {
        return !StringExtention.isBlank(text)
    }

    /**
     * Selecting the emoji icon shows the panel and hides the keyboard. Deselecting it shows the
     * keyboard first, then hides the panel 200 ms later through the shared Runnable.
     */
    override fun onQQFaceIvClicked(toSelect: Boolean) {
        if (toSelect) {
            toggleQQFacePanel(true)
            toolbar.hideKeyboard()
        } else {
            toolbar.showKeyboard()
            postDelayed(hideEmojiPanelAction, 200L)

        }
    }

    /**
     * Uses the same 200 ms delayed panel hide as deselecting the emoji icon.
     */
    override fun requireShowKeyboard(editText: EditText) {
        QMUIKeyboardHelper.showKeyboard(editText, false)
        postDelayed(hideEmojiPanelAction, 200L)
    }

    override fun onCheckChanged(checked: Boolean) {
        vm.isCommentWithRepostCheck = checked
    }

    /**
     * Reopens the editor with no target comment 200 ms after the checkbox changes.
     */
    override fun onSecretCheckBoxStateChange() {
        postDelayed( { showChatEditor(null, NO_TARGET_COMMENT_VIEW) }, 200L)
    }

    /**
     * Assignments are ignored; reads always return the view built by createEmptyView.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {
        }

    /**
     * Reads always return this view's own resources; assignments are ignored.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {
        }

    override fun reload() {
    }

    /**
     * The length check uses the toolbar's content, not the text parameter. 1001 characters shows a
     * toast, returns false and keeps the input, while 1000 is accepted. removeDraft runs while
     * mReview and targetCommentId still give the same key the draft was saved under.
     */
    override fun sendText(text: String): Boolean {
        if (toolbar.getInputContent().length > 1000) {
            Toasts.s("输入的内容过长")
        } else {
            if (toolbar.isWriteReviewStyle()) {
                addChapterReview(text, toolbar.secretCheckboxValue)
                toolbar.inputText = ""
            } else {
                comment()
            }
            removeDraft()
            hideChatEditor()
            return true
        }
        return false
    }

    /**
     * Stores the review used by commenting, drafts, like and share, then passes it to the bottom
     * panel and the subclass hook.
     */
    fun render(review: ReviewWithExtra) {
        mReview = review
        panelBottomView.render(review)
        onRenderReview(review)
    }

    protected open fun onRenderReview(review: ReviewWithExtra) {}

    fun getBottomBar() = bottomBar

    fun getCoordinatorLayout(): WRCoordinatorLayout = coordinatorLayout

    fun getCoordinatorWrapper() = coordinatorWrapper

    /**
     * Returns true only when the overlay was visible, so a caller can tell whether anything was
     * closed.
     */
    fun hideImageViewer(): Boolean {
        if (imageViewer.visibility == View.VISIBLE) {
            imageViewer.visibility = View.GONE
            return true
        }
        return false
    }

    /**
     * The overlay is made visible before the bitmap is rendered into it.
     */
    fun showImageViewer(bitmap: Bitmap) {
        imageViewer.visibility = View.VISIBLE
        imageViewer.render(bitmap)
    }



    /**
     * Extends the bottom panel's callback so the same cb can be passed to onCreateBottomPanel.
     * onActionBarShow has a default that does nothing, so implementers may skip it.
     */
    interface Callback : BaseReviewDetailBottomPanel.Callback {
        fun onQQFaceViewToggle(show: Boolean)
        fun onShowChatEditor()
        fun doShareReview(review: ReviewWithExtra?, shareFlag: Int, shareView: View, isShareFM: Boolean)

        fun onActionBarShow(show: Boolean) {}
    }
}
