/*
 * Hosts the comic reader's page list together with a slide-in chapter catalog, an action frame
 * attached on first use, and one shared popup for writing reviews and comments. In
 * dispatchTouchEvent, touches go to the main touch handler, or to a catalog touch handler while
 * the catalog is shown; that handler's gesture callbacks drag, fling or settle the catalog through
 * mScroller. onOverEdgeTouchUp opens the catalog, and onScrollEnd marks it closed once scrolling
 * ends at position 0. A keyboard listener registered in initSubView records the first reported
 * keyboard height and whether the keyboard is up; the comment popup uses that height to keep the
 * tapped view above the editor. Review and comment callbacks mostly pass through to the
 * ReviewAddWatcher and ReviewCommentAction defaults, and sending a review runs on a background
 * scheduler.
 */
package com.tencent.calvaza.comic.layout

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.h
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.comic.ComicFragment
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.view.ComicCatalogLayout
import com.tencent.calvaza.comic.view.ComicChapterCatalog
import com.tencent.calvaza.comic.view.ComicReaderActionFrame
import com.tencent.calvaza.comic.view.ComicReviewHolder
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.touch.CatalogTouchHandler
import com.tencent.calvaza.reader.container.touch.StatusBarTouchHandler
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.WriteReviewPopup
import com.tencent.calvaza.reader.storage.ComicChapterIndex
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.action.ReviewCommentAction
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.watcher.ReviewAddWatcher
import d.c.b.a.n
import d.c.b.e.a
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers

/**
 * Reader layout that adds a catalog, an action frame and review popups on top of the base comic
 * reader; the lateinit properties below are assigned in initSubView and its helpers.
 */
class ComicReaderLayout(context: Context, cursor: ComicReaderCursor) : RichBaseComicReaderLayout(context, cursor), ReviewAddWatcher, ReviewCommentAction {
    /**
     * Inflated in initCatalogView; onMeasure sets its width and parks it just off one screen edge.
     */
    override lateinit var catalogView: ComicCatalogLayout
    /**
     * Plain view shown together with the catalog and hidden again (GONE) when scrolling ends at
     * position 0.
     */
    override lateinit var catalogMaskView: View

    override var mLastRenderData: ReaderTopBannerRenderData? = null
    /**
     * Inflated eagerly in initSubView but attached to the layout only by ensureActionFrame.
     */
    private var mReaderActionFrameFuture: ComicReaderActionFrame? = null
    /**
     * Stays null until the first showTopBarAndFootBar; while null, isActionBarShow is false and
     * every frame call is skipped.
     */
    private var mReaderActionFrame: ComicReaderActionFrame? = null
    private lateinit var mWriteReviewPopup: WriteReviewPopup
    /**
     * Updated only by the keyboard visibility callbacks; while true, a single tap just dismisses
     * the keyboard.
     */
    private var mIsKeyboardShown: Boolean = false
    /**
     * Callbacks queued by showKeyboard; each runs once on the next keyboard hide, then the list is
     * cleared.
     */
    private val onHideKeyboardTask: MutableList<Runnable> = mutableListOf()
    /**
     * Zero-size focus target that showKeyboard creates once and reuses; onKeyboardHide sets it to
     * GONE.
     */
    private var fakeEditText: EditText? = null
    /**
     * Holds INIT_HEIGHT until the keyboard first reports as visible, then keeps that first height:
     * if it reports 800 px and later 900 px, this stays 800.
     */
    private var mKeyboardHeight = INIT_HEIGHT
    private var mWriteReviewDraftContentInitSet: Boolean = false
    private lateinit var mCatalogTouchHandler: CatalogTouchHandler

    /**
     * The mask is added before the catalog, so the FrameLayout draws the catalog above the mask.
     */
    override fun initSubView()        {
        super.initSubView()
        addView(initCatalogMaskView())
        addView(initCatalogView())
        // Inflated with no parent, so the frame gets layout params only when ensureActionFrame
        // adds it.
        mReaderActionFrameFuture = LayoutInflater.from(context).inflate(R.layout.comic_reader_action_frame, null) as ComicReaderActionFrame
        pageContainer.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any drag of the page list closes an open keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyBoard()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Returning false from this callback does not stop the height and flag from being
        // recorded.
        h.a(context as Activity, object : h.c_2{
            override fun onVisibilityChanged(visible: Boolean, keyboardHeightInPx: Int): Boolean {
                if (visible && mKeyboardHeight == INIT_HEIGHT) {
                    mKeyboardHeight = keyboardHeightInPx
                }
                if (visible) {
                    onKeyboardShow(keyboardHeightInPx)
                } else {
                    onKeyboardHide()
                }
                return false
            }
        })
        // mIsScrolling is set only when scrollLeft or scrollRight start a catalog drag. Because of
        // that, onFling and onTouchEnd settle only drags that began on the catalog and reset the
        // flag for the next gesture.
        mCatalogTouchHandler = CatalogTouchHandler(this, catalogView, object : ReaderGestureDetector.ReaderGesture() {
            private var mIsScrolling = false
            // A tap anywhere while the catalog is open closes it at once, without animation.
            override fun onClick(e: MotionEvent): Boolean {
                mIsScrolling = false
                if (isCatalogShow) {
                    scrollCatalog(false)
                }
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (mIsScrolling) {
                    mIsScrolling = false
                    // The fling bounds passed depend on which side the catalog enters from.
                    if (isShownCatalogRightIn) {
                        mScroller.handleHorizontalFling(-1, 2, velocityX)
                    } else {
                        mScroller.handleHorizontalFling(0, -1, velocityX)
                    }
                }
                return false
            }

            override fun onTouchEnd(e: MotionEvent): Boolean {
                if (mIsScrolling) {
                    mIsScrolling = false
                    return if (isShownCatalogRightIn) {
                        // Release without a fling: the settle bounds again depend on the catalog's
                        // side; the right-side case subtracts catalogToggleWidth from the catalog
                        // width.
                        mScroller.handleScrollHorizontal(0, catalogView.width - catalogToggleWidth, null, e)
                    } else {
                        mScroller.handleScrollHorizontal(-catalogView.width / 2, 0, null, e)
                    }
                }
                return false
            }

            override fun scrollLeft(e1: MotionEvent, e2: MotionEvent): Boolean {
                // Dragging left closes only a left-side catalog, and only when no fling is
                // running; the scroll range is limited to one catalog width left of 0.
                if (!mScroller.isFlying && isCatalogShow && !isShownCatalogRightIn) {
                    mIsScrolling = true
                    mScroller.setRange(-catalogView.width, 0)
                    hideKeyBoard()
                    return mScroller.handleScrollHorizontal(-catalogView.width / 2, 0, e1, e2)
                }
                // Any other left drag gets the base gesture behaviour.
                return super.scrollLeft(e1, e2)
            }

            override fun scrollRight(e1: MotionEvent, e2: MotionEvent): Boolean {
                // Mirror of scrollLeft: dragging right closes only a right-side catalog, within
                // 0..catalog width.
                if (!mScroller.isFlying && isCatalogShow && isShownCatalogRightIn) {
                    mIsScrolling = true
                    mScroller.setRange(0, catalogView.width)
                    hideKeyBoard()
                    return mScroller.handleScrollHorizontal(0, catalogView.width / 2, e1, e2)
                }
                return super.scrollRight(e1, e2)
            }
        })
    }

    /**
     * Ordered touch handlers for the base layout: status bar, wrapped children, the main gesture
     * detector, then the catalog handler.
     */
    override fun getTouchCandidates(): Array<out TouchInterface> {
        return arrayOf(
                StatusBarTouchHandler(context),
                TouchHandler.WrapChildrenView(this),
                mGestureDetector,
                mCatalogTouchHandler
        )
    }

    /**
     * Runs its body only once, while mReaderActionFrame is null. The hierarchy listener applies
     * the current theme to every child the frame gains later.
     */
    private fun ensureActionFrame() {
        if (mReaderActionFrame == null) {
            mReaderActionFrame = mReaderActionFrameFuture
            if (mReaderActionFrame != null) {
                addView(mReaderActionFrame)
                mReaderActionFrame?.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener{
                    override fun onChildViewAdded(parent: View, child: View) {
                        mThemeManager.applyTheme(child)
                    }

                    override fun onChildViewRemoved(parent: View, child: View) {
                    }
                })
            }
        }
    }

    /**
     * super is never called and true is always returned, so children get events only through the
     * chosen handler. The catalog handler takes over completely while the catalog is shown.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isCatalogShow) {
            mTouchHandler.onLogicTouchEvent(ev)
        } else {
            mCatalogTouchHandler.onLogicTouchEvent(ev)
        }

        return true
    }

    /**
     * animated=true opens the catalog; false scrolls back to 0. In the false case isCatalogShow is
     * cleared later, by onScrollEnd.
     */
    override fun scrollCatalog(animated: Boolean) {
        if (animated) {
            smoothScrollCatalogToVisible()
        } else {
            mScroller.scrollTo(0, 0, true)
            hideKeyBoard()
        }
    }

    private fun smoothScrollCatalogToVisible() {
        // Scrolls by +width for a right-side catalog and -width for a left-side one, which brings
        // it in from its parked position. The visibility flags are set straight away, without
        // waiting for the scroll to end.
        mScroller.scrollTo(if (isShownCatalogRightIn) catalogView.width else -catalogView.width, 0, true)
        catalogView.visibility = View.VISIBLE
        catalogMaskView.visibility = View.VISIBLE
        isCatalogShow = true
        catalogView.setSelection()
    }

    private fun initCatalogMaskView(): View {
        catalogMaskView = View(context)
        catalogMaskView.visibility = View.GONE
        return catalogMaskView
    }

    private fun initCatalogView(): ComicCatalogLayout {
        catalogView = LayoutInflater.from(context).inflate(R.layout.comic_reader_chapter_and_bookmark_layout, this, false) as ComicCatalogLayout
        catalogView.setChapterItemClick(object : ComicChapterCatalog.OnChapterClickListener {
            // Jumps to the tapped chapter, then closes the catalog without animation.
            override fun onChapterClickListener(chapterIndex: ComicChapterIndex) {
                mActionHandler?.moveToChapter(chapterIndex.chapterUid)
                scrollCatalog(false)
            }
        })
        catalogView.setActionListener(object : ComicCatalogLayout.ActionListener {
            override fun bookDetailFragment() {
                mActionHandler?.let {
                    it.bookDetailFragment(it.cursor.book)
                }
            }

            override fun onBeforeProgressDialogShow() {
                // Scrolls the catalog back to 0 before the progress dialog appears.
                mScroller.scrollTo(0, 0, true)
            }
        })
        catalogView.setCursor(cursor)
        return catalogView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val child = catalogView
        val params = child.layoutParams as FrameLayout.LayoutParams
        // Width is the smaller of (layout width minus CATALOG_SPACING_MIN) and CATALOG_MAX_WIDTH.
        // At density 3, a 1080 px layout gives min(1080-153, 1089) = 927 px; at density 2, a 1404
        // px layout gives min(1302, 726) = 726 px.
        val catalogWidth : Int = Math.min(measuredWidth - CATALOG_SPACING_MIN, CATALOG_MAX_WIDTH)
        params.gravity = Gravity.LEFT or Gravity.TOP
        params.width = catalogWidth
        // Parks the catalog just past the right edge or just before the left edge, so scrolling by
        // one catalog width reveals it.
        params.leftMargin = if (isShownCatalogRightIn) {
            measuredWidth
        } else {
            -catalogWidth
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any configuration change closes an open catalog at once.
        if (isCatalogShow) {
            scrollCatalog(false)
        }
    }

    override fun onOverEdgeTouchUp(direction: Int) {
        super.onOverEdgeTouchUp(direction)
        // Direction 0 opens only a left-side catalog and direction 2 only a right-side one; other
        // directions do nothing here.
        if (direction == 0) {
            if (!isShownCatalogRightIn) {
                smoothScrollCatalogToVisible()
            }
        } else if (direction == 2 && isShownCatalogRightIn) {
            smoothScrollCatalogToVisible()
        }
    }

    override fun onScrollEnd(newPositionIndex: Int, offset: Int) {
        super.onScrollEnd(newPositionIndex, offset)
        // Position 0 is the closed state: hide the catalog and mask and clear the flag.
        if (newPositionIndex == 0) {
            catalogView.visibility = View.INVISIBLE
            catalogMaskView.visibility = View.GONE
            isCatalogShow = false
        }
        // The catalog's extra content is initialised and rendered only when a scroll ends with the
        // catalog still open.
        if (isCatalogShow) {
            catalogView.initExtra()
            catalogView.renderExtra()
        }
    }

    override fun localReviewAdd(localReview: Review, draftSaveKey: String?) {
        super<ReviewAddWatcher>.localReviewAdd(localReview, draftSaveKey)
    }

    override fun networkReviewAdd(oldReviewId: String, netReview: Review, draftSaveKey: String?) {
    }

    override fun networkReviewAddFailed(localReviewId: String, draftSaveKey: String?) {
        super<ReviewAddWatcher>.networkReviewAddFailed(localReviewId, draftSaveKey)
    }

    override fun onDoComment(localReview: Review, comment: Comment, isPublic: Boolean) {
        super<ReviewCommentAction>.onDoComment(localReview, comment, isPublic)
    }

    override fun afterCommentReview(review: Review, comment: Comment, isPublic: Boolean) {
        super<ReviewCommentAction>.afterCommentReview(review, comment, isPublic)
        // After the default comment handling, every page is rebound so the new comment appears.
        pageContainer.pageAdapter?.notifyDataSetChanged()
    }

    override fun doComment(review: Review, comment: Comment, content: View?, shouldSyncToQQ: Boolean): Subscription {
        return super<ReviewCommentAction>.doComment(review, comment, content, shouldSyncToQQ)
    }

    override fun comment(review: Review?, comment: Comment?, draftSaveKey: String?, isPublic: Boolean, shouldSyncToQQ: Boolean) {
        super.comment(review, comment, draftSaveKey, isPublic, shouldSyncToQQ)
    }

    override val currentUser: User get() {
        return super<ReviewCommentAction>.currentUser
    }

    override val currentUserVid: String get() {
        return super<ReviewCommentAction>.currentUserVid
    }

    override fun getCommentView(): View? {
        return super<ReviewCommentAction>.getCommentView()
    }

    /**
     * Returns this layout itself as the root for the review helpers.
     */
    override fun getRootView(): View {
        return this
    }

    override fun showTopBarAndFootBar(animate: Boolean) {
        // When the frame is already visible, only the one-time draft flag may be set; the frame is
        // not re-shown.
        if (isActionBarShow) {
            if (!mWriteReviewDraftContentInitSet) {
                notifyReaderWriteReviewTvUpdate()
            }
            return
        }
        ensureActionFrame()
        // The handler is set before theming and showing, so the frame's state refresh can reach
        // it.
        mReaderActionFrame?.actionHandler = mActionHandler
        mThemeManager.applyTheme(mReaderActionFrame)
        mReaderActionFrame?.setVisibility(View.VISIBLE, animate, true)
        mReaderActionFrame?.notifyStateChanged()
        notifyReaderWriteReviewTvUpdate()
        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_WakeupToolBar)
    }

    override fun hideActionBar() {
        // reset runs only on a visible frame; a frame that was never attached is left alone.
        if (isActionBarShow) {
            mReaderActionFrame?.reset()
        }
    }

    private fun notifyReaderWriteReviewTvUpdate() {
        mWriteReviewDraftContentInitSet = true
    }

    /**
     * False while the frame is unattached (null) and whenever it is not VISIBLE.
     */
    override val isActionBarShow: Boolean get() {
        return (mReaderActionFrame?.visibility == View.VISIBLE)
    }

    override fun hideMoreMenuDialog() {
        mReaderActionFrame?.hideSheetDialog()
    }

    override fun showBuyWinGiftTips() {
        // Uses the default animation argument of showTopBarAndFootBar.
        showTopBarAndFootBar()
    }

    override fun notifyActionFrameChanged() {
        if (isActionBarShow) {
            mReaderActionFrame?.notifyStateChanged()
        }
    }

    override fun notifyDataSetChanged() {
        // The chapter list is refreshed every time; the action frame is refreshed only when
        // visible.
        catalogView.notifyChapterChanged()
        if (isActionBarShow) {
            mReaderActionFrame?.notifyStateChanged()
        }
    }

    override fun notifyProgressTableStateChanged() {
        if (isActionBarShow) {
            mReaderActionFrame?.notifyProgressTableStateChanged()
        }
    }

    override fun notifyActionFrameTopBarChanged() {
        if (isActionBarShow) {
            mReaderActionFrame?.notifyTopBarStateChange()
        }
    }

    override fun refreshOfflineDownload(percent: Int) {
        // Forwards the percent whenever the frame exists, visible or not.
        mReaderActionFrame?.refreshOfflinePercent(percent)
    }

    override fun notifyCatalogFrameChanged() {
        if (catalogView.visibility == View.VISIBLE) {
            catalogView.notifyChapterChanged()
        }
    }

    override fun needShowShareGuideWhenScreenShot(): Boolean {
        // True only in full-screen reading with the catalog closed.
        return ReaderActionFrame.isFullScreenState && !isCatalogShow
    }

    override fun onBackPressed(): Boolean {
        // Returns false (not handled) while the frame is not attached.
        return mReaderActionFrame?.onBackPressed() ?: false
    }

    override fun onClickSendReview(chapter: Chapter, content: String, secret: Int) {
        OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Interact_WriteIdea_SendSuccessfully)
        // Input that is only whitespace, e.g. "   ", shows a toast and sends nothing.
        if (content.trim().isEmpty()) {
            Toasts.l("尚未输入有效内容!")
        } else {
            doSendReview(chapter, content, secret)
        }
    }

    /**
     * Hides the action bar, then creates the review on the computation scheduler. Errors are
     * turned into an empty stream, so a failure is dropped silently. The keyboard is hidden even
     * when mActionHandler is null.
     */
    protected fun doSendReview(chapter: Chapter?, content: String, secret: Int) {
        if (mActionHandler != null) {
            mActionHandler?.hideActionBar()
            // Syncs the popup's secret flag again, but only if the popup was already created.
            if (::mWriteReviewPopup.isInitialized) mWriteReviewPopup.setSecret(mActionHandler?.cursor?.book?.secret == true)

            Observable.fromCallable {
                if (chapter != null && mActionHandler != null) {
                    // A null chapter title is sent as an empty string.
                    mActionHandler?.newReview(chapter.chapterUid, chapter.chapterIdx, chapter.title ?: "", content, secret, ComicFragment.REQUEST_ID_ADD_REVIEW)
                }
                chapter
            }.onErrorResumeNext(rx.Observable.empty()).subscribeOn(Schedulers.computation()).subscribe()
        }
        hideKeyBoard()
    }

    override fun onClickWriteReview(chapter: Chapter, viewHolder: ComicReviewHolder, view: View) {
        // While the action bar is up, the popup opens after 300 ms; otherwise it opens at once.
        if (isActionBarShow) {
            postDelayed({ showWriteReviewPopup(chapter) }, 300)
        } else {
            showWriteReviewPopup(chapter)
        }
    }

    override fun isBlockSingleTag(e: MotionEvent): Boolean {
        // An open keyboard takes the tap: the keyboard closes and the tap goes no further.
        if (mIsKeyboardShown) {
            hideKeyBoard()
            return true
        }
        return false
    }

    override fun onClickReviewComment(localReview: ReviewWithExtra, comment: Comment?, viewHolder: ComicReviewHolder, view: View) {
        // Three cases. Tapping your own comment opens the comment dialog. Tapping your own review
        // (no comment) offers reply or delete. Anything else opens the comment popup directly.
        if (comment != null && comment.author?.userVid == AccountManager.getInstance().currentLoginAccount!!.vid) {
            ReviewUIHelper.showCommentDialog(context, localReview, comment).subscribe({ which: Int? ->
                if (which != null && which == 3) {
                    // A null comments list counts as size 0, so nothing is removed.
                    if (localReview.comments?.size?:0 > 0) {
                        localReview.comments?.remove(comment)
                    }
                    refreshReview(localReview)
                }
            }, {
            }, {
                // On completion, the action bar is hidden unless it is showing.
                if (!isActionBarShow) {
                    mActionHandler?.hideActionBar()
                }
            })
        }else if (comment == null && localReview.author.userVid == AccountManager.getInstance().currentLoginAccount!!.vid) {
            val items = arrayOf(resources.getString(R.string.replay), resources.getString(R.string.delete))
            QMUIDialog.d_2(context).apply {
                // Index 0 replies, index 1 deletes the review; the dialog is dismissed in either
                // case.
                addItems(items, DialogInterface.OnClickListener { dialog, index ->
                    when (index) {
                        0 -> {
                            goWriteCommentPopup(localReview, comment, viewHolder, view)
                        }
                        1 -> {
                            mActionHandler?.delete(localReview)
                        }
                    }
                    dialog.dismiss()
                })
                create().show()
            }
        } else {
            goWriteCommentPopup(localReview, comment, viewHolder, view)
        }
    }

    private fun refreshReview(review: ReviewWithExtra): Unit {
        // A null chapterUid is passed on as an empty string.
        val index = n.b(a.a_5(review.chapterUid ?: "")).a(Int.MIN_VALUE)

        // Skips the refresh when the result is null or Int.MIN_VALUE.
        if (index != null && index != Int.MIN_VALUE) {
            mActionHandler?.refreshChapterReview(index)
        }
    }

    private fun goWriteCommentPopup(localReview: ReviewWithExtra, comment: Comment?, viewHolder: ComicReviewHolder, view: View) {
        // Same 300 ms delay rule as onClickWriteReview.
        if (isActionBarShow) {
            postDelayed({ showWriteCommentPopup(localReview, comment, viewHolder, view) }, 300)
        } else {
            showWriteCommentPopup(localReview, comment, viewHolder, view)
        }
    }

    /**
     * Reconfigures the single shared popup on each call, replacing the send and dismiss callbacks
     * set for earlier review or comment use.
     */
    private fun showWriteReviewPopup(chapter: Chapter) {
        ensureWriteReviewPopup()
        mWriteReviewPopup.setOnSendReview { content, secret, isShareToBook ->
            if (content.trim().isEmpty()) {
                Toasts.l("尚未输入有效内容!")
            } else {
                doSendReview(chapter, content, secret)
            }
        }
        mWriteReviewPopup.onDismiss(PopupWindow.OnDismissListener {
            // On dismiss, hide the action bar unless it is showing, and drop the keyboard callback
            // so a later review popup does not scroll the list.
            if (!isActionBarShow) mActionHandler?.hideActionBar()
            mWriteReviewPopup.setOnKeyboardShown(null)
        })
        mWriteReviewPopup.setAbs(String.format(resources.getString(R.string.reader_publish_write_review_abs_tpl), chapter.title))
        mWriteReviewPopup.setHint(R.string.comic_write_review_hint)
        // The draft key comes from the chapter, so each chapter keeps its own draft.
        mWriteReviewPopup.setDraftKey(WriteReviewPopup.generateDraftKey(chapter))
        mWriteReviewPopup.show(this)
    }

    private fun showWriteCommentPopup(localReview: ReviewWithExtra, comment: Comment?, viewHolder: ComicReviewHolder, view: View) {
        ensureWriteReviewPopup()
        mWriteReviewPopup.setOnSendReview { content, secret, isShareToBook -> comment(localReview, comment, content, false, false)  }
        mWriteReviewPopup.onDismiss(PopupWindow.OnDismissListener {
            if (!isActionBarShow) mActionHandler?.hideActionBar()
            mWriteReviewPopup.setOnKeyboardShown(null)
        })
        // Replying to a comment puts its author's display name in the hint; otherwise the generic
        // comment hint is used.
        val hint = if (comment != null)
            String.format(resources.getString(R.string.review_comment_reply_hint), UserHelper.getUserNameShowForMySelf(comment.author))
        else
            resources.getString(R.string.review_comment_hint)
        mWriteReviewPopup.setAbs(null)
        mWriteReviewPopup.setHint(hint)
        // The draft key comes from the review plus the comment being replied to.
        mWriteReviewPopup.setDraftKey(WriteReviewPopup.generateDraftKey(localReview, comment))
        // Scroll the clicked view so it stays just above the editor once the keyboard is up
        mWriteReviewPopup.setOnKeyboardShown {
            val rect = Rect()
            p.a(viewHolder.itemView as ViewGroup, view, rect)
            // Places the item so the clicked view's bottom sits just above the editor. Example:
            // list height 2000, keyboard 800, editor 150, rect.bottom 300 gives offset 750, so the
            // view's bottom lands at 1050 = 2000-800-150.
            val offset = pageContainer.getHeight() - mKeyboardHeight - mWriteReviewPopup.editorHeight - rect.bottom
            pageContainer.scrollToPositionWithOffset(viewHolder.adapterPosition, offset)
        }
        mWriteReviewPopup.show(this)
    }

    override fun onShowReviewLayout() {
        // Opening the review layout closes any open keyboard.
        if (mIsKeyboardShown) {
            hideKeyBoard()
        }
    }

    /**
     * Creates the popup only once. A checkbox change shows it again on this layout, and the secret
     * flag starts from the current book.
     */
    private fun ensureWriteReviewPopup() {
        if (!::mWriteReviewPopup.isInitialized) {
            mWriteReviewPopup = WriteReviewPopup(context)
            mWriteReviewPopup.setOnCheckBoxStateChange {
                mWriteReviewPopup.show(this) }

            mWriteReviewPopup.setSecret(mActionHandler?.cursor?.book?.secret == true)
        }
    }

    /**
     * Queues onHide for the next keyboard hide and focuses a zero-size EditText at the top-left
     * corner.
     */
    private fun showKeyboard(onShow: Runnable?, onHide: Runnable?) {
        onHide?.let { onHideKeyboardTask.add(it) }
        var edit: EditText? = null
        if (fakeEditText == null) {
            edit = EditText(context)
            fakeEditText = edit
            addView(edit, FrameLayout.LayoutParams(0, 0).apply {
                gravity = Gravity.LEFT or Gravity.TOP
            })
        } else {
            edit = fakeEditText
        }
        edit?.apply {
            visibility = View.VISIBLE
            h.a(this, false)
            requestFocus()
        }

        // Wait until the keyboard height is known before running the callback
        postDelayed(object : Runnable {
            override fun run() {
                // Re-posts itself every 200 ms while the height is still INIT_HEIGHT, so onShow
                // runs on the first check after a height has been recorded.
                if (mKeyboardHeight == INIT_HEIGHT) {
                    postDelayed(this, 200)
                } else {
                    onShow?.run()
                }
            }
        }, 200)
    }

    protected fun onKeyboardShow(keyboardHeightInPx: Int) {
        mIsKeyboardShown = true
    }

    /**
     * Runs every queued hide task in insertion order, then clears the list so none runs twice.
     */
    protected fun onKeyboardHide() {
        mIsKeyboardShown = false
        fakeEditText?.visibility = View.GONE
        for (cb in onHideKeyboardTask) {
            cb.run()
        }
        onHideKeyboardTask.clear()
        // The status bar is hidden, then shown again when the parent has non-zero bottom padding.
        mActionHandler?.hideStatusBar()
        if (parent is ViewGroup) {
            if ((parent as ViewGroup).getPaddingBottom() != 0) {
                mActionHandler?.showStatusBar()
            }
        }
    }

    private fun hideKeyBoard(): Boolean {
        // Uses the application context's input method service with this view's window token; the
        // returned Boolean is not used by any caller here.
        val inputMethodManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun calcKeyboardHeight(): Int {
        // Reports 0 until a keyboard height has been recorded.
        return if (mKeyboardHeight == INIT_HEIGHT) {
            0
        } else {
            mKeyboardHeight
        }
    }

    companion object {
        private const val TAG = "ComicReaderLayout"
        private const val INTERCEPT_FUTURE_CAN_HANDLE = 0
        private const val INTERCEPT_CANNOT_HANDLE = 1
        private const val INTERCEPT_HANDLING = 2
        /**
         * CATALOG_SPACING_MIN and CATALOG_MAX_WIDTH are the dp limits used for the catalog width
         * in onMeasure.
         */
        private val CATALOG_SPACING_MIN = UIUtil.dpToPx(51)
        private val CATALOG_MAX_WIDTH = UIUtil.dpToPx(363)
        private val REVIEW_LAYOUT_SPACING = UIUtil.dpToPx(20)
        /**
         * Marks "keyboard height not yet recorded" for mKeyboardHeight and the polling in
         * showKeyboard.
         */
        private var INIT_HEIGHT = -1
    }
}
