/*
 * Provides the comic reader's overlay of controls: a top action bar, a bottom action bar, a button
 * container, and bottom panels for reading progress and brightness that can be swapped in and out.
 * Touches reach it through the TouchInterface methods: interceptTouch decides on ACTION_DOWN
 * whether the overlay keeps the gesture, and any gesture that misses a control hides the overlay
 * through reset. Showing and hiding go through the three-argument setVisibility, which fades the
 * bars, the current panel and the button container, with mIsAnimating blocking a new change until
 * the container's fade ends. Book data comes from actionHandler's cursor, which the lazily built
 * ProgressTable reads through its adapter and drives through its action listener.
 */
package com.tencent.calvaza.comic.view

import android.util.Pair

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.settingtable.LightSettingTable
import com.tencent.calvaza.reader.container.settingtable.ProgressAdapter
import com.tencent.calvaza.reader.container.settingtable.ProgressTable
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderFootActionBar
import com.tencent.calvaza.reader.container.view.ReaderProgressToastTextView
import com.tencent.calvaza.reader.container.view.ReaderQuickJumpButton
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.action.GetCurrentUserAction
import com.tencent.calvaza.ui.BuyOneSendOnePopupWindow
import com.tencent.calvaza.ui.DrawableWithProgressMask
import com.tencent.calvaza.ui.RulerView
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Observable

class ComicReaderActionFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle), TouchInterface, View.OnClickListener, GetCurrentUserAction {

    /**
     * Every action and every cursor read goes through this delegate. While it is null, the adapter
     * returns 0, -1 or true, and the notify methods do nothing. The setter also passes the
     * delegate to the top bar so both use the same handler.
     */
    var actionHandler: ComicReaderActionDelegate? = null
        set(value) {
            field = value
            mTopActionBar.actionHandler = field
        }

    /**
     * Held as a field and not otherwise used by the code in this class.
     */
    private var mBuyOneSendOnePopupWindow: BuyOneSendOnePopupWindow? = null

    private val mTopActionBar: ComicReaderTopActionBar by bindView(R.id.reader_top_actionbar)

    private val mFootActionBar: ReaderFootActionBar by bindView(R.id.reader_bottom_actionbar)

    private val mButtonContainer: ViewGroup by bindView(R.id.reader_button_container)

    /**
     * Bound with this frame as its click listener, so its clicks arrive in onClick. The progress
     * table also receives it as its quick-jump view.
     */
    private val mQuickJumpButton: ReaderQuickJumpButton by bindAndSetOnClick(R.id.reader_bottom_quick_jump_button, this)

    /**
     * Built on first access and placed above the foot bar at the tool panel height. changeFootBar
     * only attaches a panel when it has no parent, and the hide path removes it again.
     */
    private val mLightSettingLayout: LightSettingTable by lazy {
        val lightSettingLayout = LightSettingTable(context, ThemeManager.ReaderType.Comic)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.reader_toolpanel_height))
        layoutParams.addRule(RelativeLayout.ABOVE, mFootActionBar.id)
        lightSettingLayout.layoutParams = layoutParams
        lightSettingLayout
    }

    /**
     * Chapter position reported by getHistoricalPage. It starts at -1, which passes the "less than
     * chapter count" check, so the adapter reports -1 until the field is changed.
     */
    private var mHistoryChapterPos = -1
    private var mHistoryOffsetOfChapter = -1

    /**
     * Built once on first access. The table is inflated and placed above the foot bar. The ruler
     * is configured, linked and added to mButtonContainer, so the ruler is added only once. Then
     * the adapter and the action listener are attached.
     */
    private val mProgressTable: ProgressTable by lazy {
        val progressTable: ProgressTable = LayoutInflater.from(context).inflate(R.layout.reader_progress_table, null) as ProgressTable
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.reader_toolpanel_height))
        layoutParams.addRule(ABOVE, mFootActionBar.id)
        progressTable.layoutParams = layoutParams

        // The frame's width and the container's width are read at the moment of first access, so
        // they are only nonzero if layout has already run. For example, a frame 1080 px wide gives
        // a ruler 540 px wide. With a container of the same width, leftMargin is 0.
        mRulerView.layoutParams = LayoutParams(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftMargin = (mButtonContainer.width - width) / 2
            bottomMargin = UIUtil.dpToPx(16)
            alignWithParent = true
            addRule(CENTER_HORIZONTAL)
        }
        // The ruler starts hidden and disabled. The progress table gets a reference to it through
        // setRulerView.
        mRulerView.visibility = View.GONE
        mRulerView.isEnabled = false
        mRulerView.setUI(UIUtil.dpToPx(12),
                androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.reader_progress_ruler_text),
                androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.reader_progress_ruler_line_color),
                UIUtil.dpToPx(5).toFloat(),
                androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_blue))
        mRulerView.setScale(0.5f)

        progressTable.setRulerView(mRulerView)

        progressTable.setQuickJumpView(mQuickJumpButton)

        mButtonContainer.addView(mRulerView)
        ThemeManager.getInstance().applyTheme(mRulerView)

        progressTable.setAdapter(object : ProgressAdapter() {
            override fun getChapterCount(): Int {
                // When there is no handler or cursor the count is 0, so the table shows no
                // chapters.
                return actionHandler?.cursor?.chapterCount ?: 0
            }

            override fun getChapterPosition(chapterPosition: Int): Int {
                return chapterPosition
            }

            override fun getChapterTitle(chapterPosition: Int): Pair<String?, String?> {
                // When the chapter has no title, a numbered label is used instead, with 1 added to
                // its pos. Pos 0 is shown as number 1. A missing chapter also falls back to number
                // 1.
                val chapterIndex = actionHandler?.cursor?.chapters()?.get(chapterPosition)
                if (chapterIndex?.title.isNullOrEmpty()) {
                    return Pair(resources.getString(R.string.reader_progress_chapter_number, (chapterIndex?.pos ?: 0) + 1), null)
                } else {
                    return Pair(chapterIndex?.title, null)
                }
            }

            override fun getCurrentEstimatePage(): Int {
                // The current chapter's pos serves as the "page". The result is -1 when there is
                // no cursor or the current chapter is not found.
                return actionHandler?.cursor?.let {
                    it.getChapterIndex(it.currentChapterUid)?.pos
                } ?: -1
            }

            override fun getEstimatePageCount(): Int {
                // Comics are paged by chapter here, so the page count equals the chapter count.
                return getChapterCount()
            }

            override fun getHistoricalPage(): Int {
                // Falls back to the base class value once the stored position reaches the chapter
                // count. For example, position 12 with 10 chapters falls back, while -1 is always
                // returned as is.
                if (mHistoryChapterPos < getChapterCount()) {
                    return mHistoryChapterPos
                }
                return super.getHistoricalPage()
            }

            override fun getReadingData(): Observable<BookExtra> {
                val cursor = actionHandler?.cursor
                // Without a cursor, and likewise if the cursor's observable is null, an empty
                // BookExtra is emitted, so subscribers always receive one value.
                val bookExtra = if (cursor != null) cursor.getReadingData() else Observable.just(BookExtra())
                if (null != bookExtra) {
                    return bookExtra
                }
                return Observable.just(BookExtra())
            }

            override fun isLastChapter(chapterPos: Int): Boolean {
                // The last chapter is count minus 1. With 10 chapters, only pos 9 returns true.
                return chapterPos == getEstimatePageCount() - 1
            }

            override fun isReadingFinished(): Boolean {
                val readingCursor = actionHandler?.cursor
                // Counts as finished when no cursor is available.
                return readingCursor?.finishReading ?: true
            }
        })

        progressTable.setActionListener(object : ProgressTable.ActionListener {

            override fun getBottomMargin(): Int {
                return h.b(context, 16)
            }

            override fun onClickNext() {
                // Returns quietly when there is no cursor or the current chapter is unknown. It
                // moves only when nextChapterUid returns a value of 0 or more.
                val cursor = actionHandler?.cursor ?: return
                val currentChapterUid = cursor.currentChapterUid
                val currentIndex = cursor.getChapter(currentChapterUid) ?: return
                val nextChapterUid = cursor.nextChapterUid(currentChapterUid)
                if ((nextChapterUid >= 0)){
                    actionHandler?.moveToChapter(nextChapterUid)
                    // The table is told the page from the current chapter's chapterIdx, read
                    // before the move. If chapterIdx is 5, next passes 5 and previous passes 3.
                    mProgressTable.onMoveToPage(currentIndex.chapterIdx)
                }
            }

            override fun onClickPrevious() {
                val cursor = actionHandler?.cursor ?: return
                val currentChapterUid = cursor.currentChapterUid
                val currentIndex = cursor.getChapter(currentChapterUid) ?: return
                // Mirrors onClickNext. It moves only when previousChapterUid is 0 or more, and it
                // passes chapterIdx minus 2 to the table.
                val previousChapterUid = cursor.previousChapterUid(currentChapterUid)
                if ((previousChapterUid >= 0)) {
                    actionHandler?.moveToChapter(previousChapterUid)
                    mProgressTable.onMoveToPage(currentIndex.chapterIdx - 2)
                }
            }

            override fun onRulerScrollEnd(index: Int) {
                // Ending a ruler scroll is handled the same way as releasing the index slider.
                onStopIndexChangeTouch(index)
            }

            override fun onStopIndexChangeTouch(index: Int) {
                val cursor = actionHandler?.cursor ?: return
                val chapterIndices = cursor.chapters() ?: return
                // The index is used straight into the chapter list. A null entry ends the call
                // without moving.
                val chapterIndex = chapterIndices[index] ?: return
                actionHandler?.moveToChapter(chapterIndex.chapterUid)
                mProgressTable.onMoveToPage(chapterIndex.pos)
            }

        })
        progressTable
    }

    private val mPageToast: ReaderProgressToastTextView by bindView(R.id.reader_page_toast)

    /**
     * Created lazily, but its layout, styling and attachment to the button container happen in
     * mProgressTable's initializer.
     */
    private val mRulerView: RulerView by lazy {
        RulerView(context)
    }

    /**
     * Fade-in and fade-out durations in milliseconds. mOutDuration is also the least time the hide
     * path waits before the frame turns GONE.
     */
    private val mInDuration = 200
    private val mOutDuration = 240

    /**
     * True while an animated show or hide is running. setVisibility ignores calls until the button
     * container's fade listener clears it.
     */
    private var mIsAnimating = false
    /**
     * Set on ACTION_DOWN and returned for every later event of the same gesture.
     */
    private var mNeedHandleTouch = false

    /**
     * The bottom panel now above the foot bar, or null for the default state. updateFootBarButtons
     * maps it to the highlighted foot bar button.
     */
    private var mCurrentFootView: View? = null

    companion object {
        private val TAG = ComicReaderActionFrame::class.java.simpleName
    }

    init {
        // Window insets are routed to setWindowInsets, which turns them into side and bottom
        // padding.
        setFitsSystemWindows(true)
        ViewCompat.setOnApplyWindowInsetsListener(this, object : androidx.core.view.OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat = setWindowInsets(insets)
        })
    }

    override fun setVisibility(visibility: Int) {
        // Plain visibility changes are routed to the three-argument version with animation and
        // status bar handling both on, so they get the same guards and fades.
        setVisibility(visibility, true, true)
    }

    /**
     * Returns false when the requested panel is already current, so onClick only calls onShow on a
     * real switch. Otherwise it fades out the old panel, attaches the new one at the end of the
     * child list if it has no parent, moves the button container above it, fades it in, and
     * highlights the matching foot bar button.
     */
    private fun changeFootBar(view: View): Boolean {
        if (mCurrentFootView == view) {
            return false
        }
        fadeOut(mCurrentFootView, null, false)
        if (null == view.parent) {
            addView(view, -1)
        }
        val layout = mButtonContainer.layoutParams as LayoutParams
        layout.addRule(RelativeLayout.ABOVE, view.id)
        fadeIn(view, null, false)
        mCurrentFootView = view
        updateFootBarButtons()
        return true
    }

    private fun fadeIn(view: View?, listener: Animation.AnimationListener?, openAnimation: Boolean) {
        p.a(view, mInDuration, listener, openAnimation)
    }

    private fun fadeOut(view: View?, listener: Animation.AnimationListener?, openAnimation: Boolean) {
        p.b(view, mOutDuration, listener, openAnimation)
    }

    private fun getStr(resId: Int): String {
        return resources.getString(resId)
    }

    /**
     * Scans children from last to first, so a child drawn on top wins over one below it. Only
     * VISIBLE children count, and each is checked against its hit rect in this frame's
     * coordinates. The shared mOutRect avoids allocating a rectangle on every touch event.
     */
    private fun hitChildView(x: Int, y: Int): View? {
        val count = childCount
        val rect = mOutRect
        for (i in count - 1 downTo 0) {
            val child = getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                child.getHitRect(rect)
                if (rect.contains(x, y)) {
                    return child
                }
            }
        }
        return null
    }

    private val mOutRect = Rect()

    /**
     * Only the button container can be ignored, and only while it is visible with alpha above 0. A
     * touch counts as ignored unless it lands strictly inside a visible child's window rectangle.
     * A child at x 100 with width 50 is hit for x from 101 to 149, but not at 100 or 150.
     */
    private fun needIgnoreHit(view: View, x: Int, y: Int): Boolean {
        if (view.id == R.id.reader_button_container && view.visibility == View.VISIBLE && view.alpha > 0) {
            val v = view as ViewGroup
            val count = v.childCount
            var hit = false
            for (i in 0 until count) {
                val child = v.getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    val location = IntArray(2)
                    child.getLocationInWindow(location)
                    if (x > location[0] && x < location[0] + child.width) {
                        if (y > location[1] && y < location[1] + child.height) {
                            hit = true
                            break
                        }
                    }
                }
            }
            return !hit
        }
        return false
    }

    /**
     * Hides the overlay first, then asks the handler to pop the fragment.
     */
    private fun resetAndPopBack() {
        reset()
        actionHandler?.popbackFragment()
    }

    private fun setDefaultPanel() {
        // 0 selects no foot bar button. Clearing mCurrentFootView lets changeFootBar attach any
        // panel again.
        mFootActionBar.updateButtonSelected(0)
        mCurrentFootView = null
    }

    private fun setWindowInsets(insets: WindowInsetsCompat): WindowInsetsCompat {
        // Padding is applied only when the insets carry system window values, or when
        // paddingBottom is already above e_2.a(context, 100). Top padding is always set to 0, and
        // the left, right and bottom padding take the inset sizes.
        if (insets.hasSystemWindowInsets() || paddingBottom > e_2.a(context, 100)) {
            val navigationInsets = Rect(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
            setPadding(navigationInsets.left, 0, navigationInsets.right, navigationInsets.bottom)
        }
        return insets
    }

    private fun updateFootBarButtons() {
        // The progress table and the light panel each map to their own foot bar button. Any other
        // view, or no panel, maps to 0.
        val id = if (mCurrentFootView != null) {
            if (mCurrentFootView == mProgressTable) {
                com.tencent.calvaza.ui.R.id.reader_progress
            } else if (mCurrentFootView == mLightSettingLayout) {
                com.tencent.calvaza.ui.R.id.reader_bright
            } else {
                0
            }
        } else {
            0
        }
        mFootActionBar.updateButtonSelected(id)
    }

    override fun cancel() {

    }

    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }


    fun dismissMoreMenuShow() {
        // Dismisses the sheet but keeps the reference. hideSheetDialog also clears the reference.
        mSheetDialog?.dismiss()
    }

    override fun getCurrentUser(): User = super.getCurrentUser()

    override fun getCurrentUserVid(): String = super.getCurrentUserVid()

    private var mSheetDialog: QMUIBottomSheet?= null

    fun hideSheetDialog() {
        mSheetDialog?.dismiss()
        mSheetDialog = null
    }

    override fun interceptTouch(event: MotionEvent): Boolean {
        // While the frame is not visible it never keeps the gesture. On ACTION_DOWN, a touch that
        // hits no child, or hits an empty area of the button container, hides the overlay and lets
        // the gesture pass. A later ACTION_MOVE in such a gesture calls reset again.
        if (visibility == View.VISIBLE) {
            val action = event.action
            val x = event.x.toInt()
            val y = event.y.toInt()
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    val hitChild = hitChildView(x, y)
                    if (hitChild == null || needIgnoreHit(hitChild, x, y)) {
                        mNeedHandleTouch = false
                        reset()
                    } else {
                        mNeedHandleTouch = true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!mNeedHandleTouch) {
                        reset()
                    }
                }
            }
        } else {
            mNeedHandleTouch = false
        }
        return mNeedHandleTouch
    }

    /**
     * False when no sheet has been created.
     */
    fun isMoreMenuShow(): Boolean = mSheetDialog?.isShowing == true


    /**
     * Forces the lazy progress table to be built if a handler exists, then refreshes its data.
     */
    fun notifyProgressTableStateChanged() {
        if (null != actionHandler) {
            mProgressTable.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes both the progress table and the top bar buttons. Like
     * notifyProgressTableStateChanged, this builds the table on first use.
     */
    fun notifyStateChanged() {
        if (actionHandler != null) {
            mProgressTable.notifyDataSetChanged()
            mTopActionBar.refreshButton()
            actionHandler?.cursor?.book
        }
    }

    fun notifyTopBarStateChange() {
        if (actionHandler != null) {
            mTopActionBar.refreshButton()
        }
    }

    /**
     * Always consumes the back press and hides the overlay.
     */
    fun onBackPressed(): Boolean {
        reset()
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.tencent.calvaza.ui.R.id.reader_bottom_back_button -> resetAndPopBack()
            com.tencent.calvaza.ui.R.id.reader_progress -> {
                // onShow only runs when the panel actually changed, so tapping progress again does
                // not show the table a second time. The click is logged in either case.
                if (changeFootBar(mProgressTable)) {
                    mProgressTable.onShow(mPageToast)
                }
                OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_Progress)
            }
            // The returned observable is subscribed to here, so the purchase flow starts without
            // its results being observed.
            com.tencent.calvaza.ui.R.id.reader_top_buy -> actionHandler?.payBuyBookOrChapters()?.subscribe()
            com.tencent.calvaza.ui.R.id.reader_top_bookshelf -> {
                // After adding the book, the top bar buttons are refreshed so the shelf state
                // shows.
                actionHandler?.addBookInMyShelf(false, true)
                mTopActionBar.refreshButton()
            }
            com.tencent.calvaza.ui.R.id.reader_chapter -> {
                // Opens the catalog and then hides the overlay.
                actionHandler?.scrollCatalog(true)
                reset()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both bars send their item clicks to onClick. This runs after inflation, when the bound
        // views can be looked up.
        mTopActionBar.setOnItemClickListener(this)
        mFootActionBar.setOnItemClickListener(this)
        setDefaultPanel()
    }

    override fun onLogicTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val x = event.x.toInt()
        val y = event.y.toInt()
        // A touch on any visible child is passed on through dispatchTouchEvent and reported as
        // handled. A touch that hits nothing hides the overlay on ACTION_UP or ACTION_CANCEL.
        val hitChild = hitChildView(x, y)
        var needIntercept = false
        when {
            hitChild != null -> {
                dispatchTouchEvent(event)
                needIntercept = true
            }
            (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) -> reset()
        }
        return needIntercept
    }

    private var mOfflineDownloadDrawable: DrawableWithProgressMask? = null
        /**
         * Highest percent seen so far. It is never lowered in this class, so after a 0 update,
         * values at or below the old peak are still ignored.
         */
        private var offlinePercent: Int = 0

        fun refreshOfflinePercent(percent: Int) {
            // Only acts when the book's offlineStatus equals 2.
            if (actionHandler?.cursor?.book?.offlineStatus != 2) {
                return
            }
            val isIncreased = percent > offlinePercent
            if (isIncreased) {
                offlinePercent = percent
            }
            // The drawable is only touched while both the drawable exists and the more-menu sheet
            // is showing. The peak percent is still recorded otherwise.
            if (mOfflineDownloadDrawable != null && mSheetDialog?.isShowing == true) {
                if (percent == 0) {
                    mOfflineDownloadDrawable?.setDrawable(f_2.a(
                            context, R.drawable.icon_more_operation_offline_cancel))
                    mOfflineDownloadDrawable?.setPercent(0f)
                } else {
                    // Drops non-increasing updates. After 40, a 30 is ignored. A first 100 sets
                    // the mask full and shows the done toast, and a repeated 100 returns before
                    // the toast.
                    if (!isIncreased) {
                        return
                    }
                    mOfflineDownloadDrawable?.setPercent(percent / 100f)
                    if (offlinePercent == 100) {
                        Toasts.s(R.string.turn_on_book_offline_reading_done_tips)
                    }
                }
            }
        }

        fun reset(animation: Boolean = true, status: Boolean = true) {
            // Moves the button container back above the foot bar, undoing changeFootBar's rule,
            // and then hides the frame.
            val params = mButtonContainer.layoutParams as LayoutParams
            params.addRule(RelativeLayout.ABOVE, mFootActionBar.id)
            setVisibility(View.GONE, animation, status)
        }

        fun setVisibility(visibility: Int, animation: Boolean, status: Boolean) {
            // Ignored while an animated change runs or when the state would not change.
            // super.setVisibility is used below so the override does not call back into this
            // method.
            if (mIsAnimating || visibility == getVisibility()) {
                return
            }
            if (visibility == View.VISIBLE) {
                // Leaves full-screen state, optionally shows the status bar, and makes the frame
                // visible before the children fade in.
                ReaderActionFrame.setFullScreenState(false)
                if (status) {
                    actionHandler?.showStatusBar()
                }
                super.setVisibility(visibility)
                if (animation) {
                    mIsAnimating = true
                }
                WRLog.log(Log.DEBUG, "ReaderActionFrame", "fade in")
                fadeIn(mTopActionBar, null, animation)
                fadeIn(mFootActionBar, null, animation)
                fadeIn(mCurrentFootView, null, animation)
                // Only the button container's fade carries a listener. Its end clears mIsAnimating
                // for the whole show.
                fadeIn(mButtonContainer, object : Animation.AnimationListener {
                    override fun onAnimationEnd(p0: Animation) {
                        mIsAnimating = false
                    }

                    override fun onAnimationRepeat(p0: Animation) {
                    }

                    override fun onAnimationStart(p0: Animation) {
                    }
                }, animation)
            } else {
                // Turns full-screen state back on and optionally hides the status bar. The frame
                // stays VISIBLE until the container's fade-out ends.
                ReaderActionFrame.setFullScreenState(true)
                if (status) {
                    actionHandler?.hideStatusBar()
                }
                if (animation) {
                    mIsAnimating = true
                }
                WRLog.log(Log.DEBUG, "ReaderActionFrame", "fade out")
                fadeOut(mTopActionBar, null, animation)
                fadeOut(mFootActionBar, null, animation)
                fadeOut(mCurrentFootView, null, animation)
                val startTime = System.currentTimeMillis()
                // Sets the frame's real visibility through the base class and ends the animating
                // state.
                fun hideSelf() {
                    super.setVisibility(visibility)
                    mIsAnimating = false
                }
                fadeOut(mButtonContainer, object : Animation.AnimationListener {
                    override fun onAnimationEnd(p0: Animation) {
                        // Once faded out, both panels are detached and the default state is
                        // restored, so the next show starts without a panel.
                        if (mLightSettingLayout.parent != null) {
                            removeView(mLightSettingLayout)
                        }
                        if (mProgressTable.parent != null) {
                            removeView(mProgressTable)
                        }
                        setDefaultPanel()
                        // Makes sure at least mOutDuration passes before hiding. If the fade ended
                        // after 100 ms, the frame stays fully transparent for another 140 ms, then
                        // alpha goes back to 1 and it becomes GONE.
                        val time = System.currentTimeMillis() - startTime
                        if (time < mOutDuration) {
                            // stay transparent until the full fade-out duration has passed
                            alpha = 0f
                            postDelayed(Runnable {
                                alpha = 1f
                                hideSelf()
                            }, mOutDuration - time)
                        } else {
                            hideSelf()
                        }
                    }

                    override fun onAnimationRepeat(p0: Animation) {

                    }

                    override fun onAnimationStart(p0: Animation) {
                    }
                }, animation)
            }
        }
    }
