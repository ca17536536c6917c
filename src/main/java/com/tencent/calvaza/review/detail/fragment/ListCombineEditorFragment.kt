/*
 * Base fragment for a list screen with a bottom toolbar, a comment editor and an emoji panel.
 * onCreateView inflates the layout, binds the views, then runs the setup hooks in a fixed order. A
 * layout listener records the container's full height and the keyboard height once, and later code
 * uses them to place the editor, resize for the emoji panel and align a replied-to row. A scroll
 * listener passes events to onScroll, which can slide the toolbar container away and fade the top
 * bar title. Touch scrolling, back press, drag and the list regrowing all close the editor.
 */
package com.tencent.calvaza.review.detail.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.AbsListView
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.chat.view.ChatEditor
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.review.detail.view.ReviewDetailOperatorToolbar
import com.tencent.calvaza.review.fragment.ReviewShareFragment
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRListView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.qqface.QQFaceView
import com.tencent.calvaza.ui.qqface.QQFaceViewPager
import com.tencent.calvaza.ui.topbar.TopBarLayout
import moai.concurrent.Threads

abstract class ListCombineEditorFragment : ReviewShareFragment() {
    /**
     * True while scrolling has slid the toolbar-and-editor container out; toggleFullScreen
     * compares against it to skip repeats, and hideChatEditor uses it to pick the final state.
     */
    private var mIsFullScreen: Boolean = false
    /**
     * Last contentViewScrollY seen by onScroll; subtracting it from the new value gives dy for
     * each scroll event.
     */
    private var mLastScrollPosition: Int = 0
    /**
     * Extra bottom list padding added on top of the toolbar or editor height; it is 0 until the
     * end of onCreateView sets 16dp.
     */
    private var mListViewBottomAddonPadding: Int = 0
    /**
     * Latest slide animation started by toggleFullScreen; it is cancelled before a new one starts,
     * and show/hide editor cancel and null it.
     */
    private var mToolbarAnimator: Animation? = null
    /**
     * Duration passed to each slide animation in this class.
     */
    private val mAnimationDuration = 250
    /**
     * Subclasses may swap the layout, but it must still contain every id bound below.
     */
    protected open val layoutRes: Int get() = R.layout.list_combine_editor_layout
    /**
     * Filled from dimension resources in onCreateView and not read in this class.
     */
    protected var mTopbarAlphaTargetOffset: Int = 0
    protected var mTopbarAlphaBeginOffset: Int = 0

    /**
     * These views are attached by WRKotlinKnife.bind in onCreateView, so they are meant to be read
     * after that call.
     */
    protected val mTopBar: TopBarLayout by bindView(R.id.topbar)
    protected val mMainContainer: View by bindView(R.id.main_container)
    protected val mToolbarAndEditorContainer: View by bindView(R.id.toolbar_and_editor_container)
    protected val mToolBar: ReviewDetailOperatorToolbar by bindView(R.id.toolbar)
    protected val mListView: WRListView by bindView(R.id.listview)
    protected val mChatEditorBox: View by bindView(R.id.chat_editor_box)
    protected val mChatEditor: ChatEditor by bindView(R.id.chat_editor)
    protected val mEmptyView: EmptyView by bindView(R.id.empty_view)
    protected val mQQFaceView: QQFaceView by bindView(com.tencent.calvaza.qr.R.id.emoji_container)

    /**
     * Container height with no keyboard; INIT_HEIGHT until the first positive layout.
     */
    protected var mViewOriginHeight: Int = INIT_HEIGHT
    /**
     * Set as mViewOriginHeight minus the shrunk height; INIT_HEIGHT until measured.
     */
    protected var mKeyboardHeight = INIT_HEIGHT
    /**
     * While true, height changes come from toggleQQFacePanel and are not taken as the keyboard.
     */
    private var mIsQQFaceShown = false

    /**
     * Hook run after the built-in handling of image blocking and editor hiding.
     */
    protected open fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

    }

    protected open fun onShowChatEditor() {

    }

    protected open fun onHideChatEditor() {

    }

    /**
     * When true, the top bar starts with transparent background and divider.
     */
    protected open fun topbarNeedAlphaChange(): Boolean = true

    /**
     * Enables sliding the toolbar container in and out on scroll in onScroll.
     */
    protected open fun isNeedToScrollHideBars(): Boolean = false

    /**
     * Enables the scroll-driven title fade; configTopBar then clears the title and subtitle first.
     */
    protected open fun isNeedToScrollShowTitleAndSubTitle(): Boolean = false

    /**
     * Called with true once scrolling passes the title-bar threshold and with false above it.
     */
    protected open fun startToolBarViewAnimation(isShow: Boolean) {

    }

    /**
     * Selects one past the last adapter row, counting headers, to reach the list end; with 2
     * headers and 10 items it selects 12.
     */
    protected open fun scrollForCommentReview() {
        mListView.setSelection(mListView.adapter.count + mListView.headerViewsCount)
    }

    protected open fun onTopBarClick() {
        mListView.setSelection(0)
    }

    private fun initMainContainer() {
        mMainContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val viewheight = bottom - top
                // Zero or negative heights from early layout passes are skipped.
                if (viewheight <= 0) {
                    return
                }
                // Example: the first positive layout is 1800 px, so the origin is 1800; the
                // keyboard then shrinks it to 1000, so mKeyboardHeight becomes 800.
                if (mViewOriginHeight == INIT_HEIGHT) {
                    mViewOriginHeight = viewheight
                }
                if (mKeyboardHeight == INIT_HEIGHT && viewheight != mViewOriginHeight && !mIsQQFaceShown) {
                    mKeyboardHeight = mViewOriginHeight - viewheight
                }
                // Once both heights are known the listener removes itself, so later changes never
                // update them.
                if (mViewOriginHeight != INIT_HEIGHT && mKeyboardHeight != INIT_HEIGHT) {
                    mMainContainer.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    private fun initQQFacePanel() {
        // The emoji pager is tied to the editor's EditText; the !! throws if the pager id is
        // absent.
        mQQFaceView.findViewById<QQFaceViewPager>(com.tencent.calvaza.qr.R.id.qqface_viewpager)!!.bindWithEditText(mChatEditor.editText)
    }

    private fun initTopBar() {
        mTopBar.setOnClickListener { onTopBarClick() }
        configTopBar(mTopBar)
    }

    /**
     * Cancels any running slide first so two animations don't fight; true slides the container
     * down and out, false slides it back up.
     */
    private fun toggleFullScreen(isFullScreen: Boolean) {
        if (mIsFullScreen == isFullScreen) {
            return
        }
        if (isFullScreen) {
            if (mToolbarAnimator != null) mToolbarAnimator?.cancel()
            mToolbarAnimator = QMUIViewHelper.slideOut(mToolbarAndEditorContainer, mAnimationDuration,
                    null, true, QMUIDirection.TOP_TO_BOTTOM)
        } else {
            if (mToolbarAnimator != null) mToolbarAnimator?.cancel()
            mToolbarAnimator = QMUIViewHelper.slideIn(mToolbarAndEditorContainer, mAnimationDuration,
                    null, true, QMUIDirection.BOTTOM_TO_TOP)
        }
        mIsFullScreen = isFullScreen
    }

    protected open fun configChatEditor(chatEditor: ChatEditor?) {
        // The empty click listener makes the editor view clickable without any action.
        chatEditor?.extraFuncType = ChatEditor.ExtraFuncType.Comment
        chatEditor?.setOnClickListener { }
    }

    protected open fun configTopBar(topBar: TopBarLayout) {
        // The top bar starts transparent so scrolling can later bring it in.
        if (topbarNeedAlphaChange()) {
            mTopBar.setDividerAlpha(0)
            mTopBar.setBackgroundAlpha(0)
        }
        // The title starts empty and fully transparent so onScroll can fade it in.
        if (isNeedToScrollShowTitleAndSubTitle()) {
            mTopBar.setTitle(null)
            mTopBar.setSubTitle(null)
            mTopBar.handleTitleContainerVisibilityIfNeeded()
            mTopBar.alphaTitleView(0f)
        }
    }

    protected fun hideChatEditor() {
        // If a slide is in progress, it is cancelled and the container is set straight to the
        // state mIsFullScreen asks for, passing false where toggleFullScreen passes true;
        // otherwise the visibility is set directly.
        if (!isAttachedToActivity) {
            return
        }
        if (mToolbarAnimator != null) {
            if (mToolbarAnimator != null) mToolbarAnimator?.cancel()
            mToolbarAndEditorContainer.clearAnimation()
            mToolbarAnimator = null
            if (mIsFullScreen) {
                QMUIViewHelper.slideOut(mToolbarAndEditorContainer, mAnimationDuration,
                        null, false, QMUIDirection.TOP_TO_BOTTOM)
            } else {
                QMUIViewHelper.slideIn(mToolbarAndEditorContainer, mAnimationDuration,
                        null, false, QMUIDirection.BOTTOM_TO_TOP)
            }
        } else {
            mToolbarAndEditorContainer.visibility = if (mIsFullScreen) View.GONE else View.VISIBLE
        }
        toggleToolBarVisibility(true)
        // The padding is restored to the toolbar height plus the addon even when the editor is
        // already hidden.
        QMUIViewHelper.setPaddingBottom(mListView, resources.getDimensionPixelSize(R.dimen.toolbar_height) + mListViewBottomAddonPadding)
        // The early return makes the emoji close, the hook and the text clearing run once per
        // shown editor.
        if (mChatEditorBox.visibility == View.GONE) {
            return
        }
        mChatEditorBox.visibility = View.GONE
        toggleQQFacePanel(false)
        onHideChatEditor()
        // Clearing the text last drops any unsent draft.
        mChatEditor.setEditTextText("")
    }

    protected open fun configListViewEvent(listView: WRListView) {
        listView.setWRListViewEvent(object : WRListView.WRListViewEvent {
            override fun onHideEditor() {
                hideChatEditor()
                hideKeyBoard()
            }

            // A list grown by at least the keyboard height means the keyboard closed; the check is
            // delayed 300 ms and repeated. Example: keyboard 800, height 600 to 1400, gap 800, so
            // the editor hides; a gap of 200 is ignored.
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                if (oldh < h) {
                    val gapHeight = h - oldh
                    if (mChatEditorBox.isShown) {
                        Threads.runOnMainThread(Runnable {
                            if (mKeyboardHeight > INIT_HEIGHT
                                    && gapHeight >= mKeyboardHeight
                                    && mChatEditorBox.isShown) {
                                hideChatEditor()
                            }
                        }, 300)
                    }
                }
            }
        })
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {

            // Holds the latest scroll state, since onScroll does not receive it.
            private var mScrollState: Int = 0

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                this@ListCombineEditorFragment.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mScrollState)
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                mScrollState = scrollState
                // Image loading is blocked during both touch scrolling and fling, and resumes only
                // when idle.
                WRImgLoader.blockImgLoader(view.context, scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                // Only a finger drag closes the editor; a fling leaves it open.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideChatEditor()
                    hideKeyBoard()
                }
                this@ListCombineEditorFragment.onScrollStateChanged(view, scrollState)
            }
        })
    }

    protected open fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                                totalItemCount: Int, scrollState: Int) {
        // With no children there is no first or last child to measure.
        if (mListView.childCount == 0) {
            return
        }
        val position: Int
        if (topbarNeedAlphaChange()) {
            val child = view.getChildAt(0)
            position = if (child != null) {
                view.getPositionForView(child)
            } else {
                0
            }
        }
        // -1 means not read yet; the title branch reuses the value to avoid a second read.
        var yTop = -1
        if (isNeedToScrollHideBars()) {
            yTop = mListView.contentViewScrollY
            val dy = yTop - mLastScrollPosition
            mLastScrollPosition = yTop
            val isOnTop = yTop <= -mListView.paddingTop
            // At the bottom when the last adapter row is in view and the last child's bottom
            // reaches the list's inner bottom edge.
            val isOnBottom = (firstVisibleItem + visibleItemCount == mListView.adapter.count
                    && mListView.getChildAt(
                            mListView.childCount - 1).bottom >= mListView.height - mListView.paddingBottom)
            // At either end the container is always shown.
            val isHiddenMode = isOnTop || isOnBottom
            if (isHiddenMode) {
                toggleFullScreen(false)
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // Only touch drags beyond 6 px switch state. Example: y goes from 100 to 110, dy
                // is 10, so the container hides; dy of -10 shows it; dy of 4 changes nothing.
                val THRESH_HOLD = 6
                if (dy > THRESH_HOLD) {
                    toggleFullScreen(true)
                } else if (dy < -THRESH_HOLD) {
                    toggleFullScreen(false)
                }
            }
        }
        if (isNeedToScrollShowTitleAndSubTitle()) {
            if (yTop == -1) {
                yTop = mListView.contentViewScrollY
            }
            yTop.toString()
            val alphaBeginOffset = QMUIDisplayHelper.dp2px(context, 100)
            val titleBarBottom = QMUIDisplayHelper.dp2px(context, 40)
            val heightAlphaOffset = context.resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.topbar_seperator_alpha_target_offset)
            // Past 100dp, the title alpha rises from 0 to 1 over heightAlphaOffset px. At density
            // 2 and an offset of 100 px, yTop 250 gives (250-200)/100 = 0.5.
            if (yTop > alphaBeginOffset) {
                mTopBar.alphaTitleView(Math.min(Math.max(0f, (yTop - alphaBeginOffset) / heightAlphaOffset.toFloat()), 1f))
                // 主标题+副标题
                mTopBar.animateTitleView(true)
                startToolBarViewAnimation(true)
            } else {
                // Between 40dp and 100dp only the main title animates; below 40dp the toolbar hook
                // gets false.
                if (yTop > titleBarBottom) {
                    // 只主标题
                    mTopBar.animateTitleView(false)
                    startToolBarViewAnimation(true)
                } else {
                    mTopBar.animateTitleView(false)
                    startToolBarViewAnimation(false)
                }
            }
        }
    }

    override fun refreshData(): Int {
        return 0
    }

    override fun onCreateView(): View {
        mTopbarAlphaBeginOffset = resources.getDimensionPixelSize(R.dimen.book_detail_alpha_begin_offset)
        mTopbarAlphaTargetOffset = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.topbar_seperator_alpha_target_offset)

        // The view is inflated without a parent, and binding must come before any hook touches a
        // bound view.
        val contentView = LayoutInflater.from(activity).inflate(layoutRes, null, false)
        WRKotlinKnife.bind(this, contentView)

        configChatEditor(mChatEditor)
        initTopBar()
        initView()
        configListViewEvent(mListView)
        initMainContainer()
        initQQFacePanel()

        // This runs after every hook, so the hooks above still see an addon padding of 0.
        mListViewBottomAddonPadding = QMUIDisplayHelper.dp2px(requireActivity(), 16)
        return contentView
    }

    protected abstract fun initView()

    override fun onDestroy() {
        super.onDestroy()
        // Views are unbound after the superclass has finished its own teardown.
        WRKotlinKnife.unBind(this)
    }

    override fun onBackPressed() {
        // The editor and keyboard close before the default back handling runs.
        hideChatEditor()
        hideKeyBoard()
        super.onBackPressed()
    }

    override fun onDragStart() {
        super.onDragStart()
        hideChatEditor()
        hideKeyBoard()
    }

    /**
     * A position of Integer.MAX_VALUE or a null view means commenting on the review itself, with
     * the plain hint and a scroll to the end; anything else is a reply, with the author in the
     * hint and the row aligned just above the editor.
     */
    protected fun showChatEditor(authorName: String?, position: Int, currentView: View?) {
        if (!isAttachedToActivity) {
            return
        }
        // Same cancel-then-settle pattern as hideChatEditor, always ending with the container
        // shown.
        if (mToolbarAnimator != null) {
            if (mToolbarAnimator != null) mToolbarAnimator?.cancel()
            mToolbarAndEditorContainer.clearAnimation()
            mToolbarAnimator = null
            QMUIViewHelper.slideIn(mToolbarAndEditorContainer, mAnimationDuration,
                    null, false, QMUIDirection.BOTTOM_TO_TOP)
        } else {
            mToolbarAndEditorContainer.visibility = View.VISIBLE
        }
        toggleToolBarVisibility(false)
        mChatEditorBox.visibility = View.VISIBLE
        showKeyBoard()
        mChatEditor.editText.requestFocus()
        onShowChatEditor()

        val processRunnable = Runnable {
            if (!isAttachedToActivity) {
                return@Runnable
            }
            if (position == Integer.MAX_VALUE || currentView == null) {
                mChatEditor.editText.hint = resources.getString(R.string.review_comment_hint)
                scrollForCommentReview()
            } else {
                val editText = mChatEditor.editText
                val hintStr = resources.getString(R.string.review_comment_reply_hint)
                editText.hint = String.format(hintStr, authorName ?: "")
                val height = currentView.height
                val chatEditorBoxHeight = mChatEditorBox.height
                // Example: origin 1800, keyboard 800, row 200, box 120, padding 0, list top 150
                // gives 1800-800-200-120-0-150 = 530. Without measured heights, the row aligns to
                // the list's current bottom.
                val top = if (mKeyboardHeight == INIT_HEIGHT
                        || mViewOriginHeight == INIT_HEIGHT)
                    mListView.height - height - mListView.paddingTop
                else
                    mViewOriginHeight - mKeyboardHeight - height - chatEditorBoxHeight - mListView.paddingTop - mListView.top
                mListView.setSelectionFromTop(position + mListView.headerViewsCount, top)
            }
        }
        // Poll until the keyboard has shrunk the container, then pad the list and position it
        mMainContainer.postDelayed(object : Runnable {
            // Checks every 200 ms and reschedules itself until the container is below its full
            // height and the editor box is measured; the row placement then waits a further 100
            // ms.
            override fun run() {
                val chatEditorBoxHeight = mChatEditorBox.height
                if (mMainContainer.height < mViewOriginHeight && chatEditorBoxHeight > 0) {
                    QMUIViewHelper.setPaddingBottom(mListView, chatEditorBoxHeight + mListViewBottomAddonPadding)
                    mMainContainer.postDelayed(processRunnable, 100)
                } else {
                    mMainContainer.postDelayed(this, 200)
                }
            }
        }, 200)
    }

    protected fun toggleQQFacePanel(isShow: Boolean) {
        // Returns when the panel is already in the requested state.
        if (mIsQQFaceShown && isShow || !mIsQQFaceShown && !isShow) {
            return
        }
        if (isShow) {
            // The container shrinks by the keyboard height, or by 300dp if that was never
            // measured, so the panel takes the keyboard's space; hiding restores the full height.
            val height = if (mKeyboardHeight == INIT_HEIGHT) QMUIDisplayHelper.dp2px(requireActivity(), 300) else mKeyboardHeight
            mMainContainer.layoutParams.height = mViewOriginHeight - height
            mQQFaceView.visibility = View.VISIBLE
        } else {
            mMainContainer.layoutParams.height = mViewOriginHeight
            mQQFaceView.visibility = View.GONE
        }
        mIsQQFaceShown = isShow
        // The editor's emoji button mirrors whether the panel is shown.
        mChatEditor.setEmojiButtonSelected(mIsQQFaceShown)
    }

    /**
     * Open so subclasses can change how the toolbar appears while the editor is open.
     */
    protected open fun toggleToolBarVisibility(isShow: Boolean) {
        mToolBar.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    protected companion object {
        /**
         * Sentinel for unmeasured heights; real ones are positive because the layout listener
         * skips values of 0 or less.
         */
        const val INIT_HEIGHT = -1
        const val SCROLL_TO_BOTTOM = Integer.MAX_VALUE
    }
}
