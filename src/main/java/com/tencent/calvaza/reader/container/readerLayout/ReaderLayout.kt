/*
 * The reader's root frame layout, which stacks overlays above the page container. The overlays are
 * the two catalog panels with a dimming mask, the search bar, bottom tip views, auto-read
 * controls, setting tables, the quick-jump button, the best-mark bar and the top banner. Overlays
 * that take part in the stacking order are inserted through addViewToReadLayout, which ranks them
 * by type. Touches reach either the general touch handler or both catalog touch handlers,
 * depending on mIsCatalogShowed; only scrollCatalog and onScrollEnd set or clear that flag
 * together with mCurrentShowCatalog and mPendingShowCatalog. Most user actions are forwarded to
 * mActionHandler, which may be null, so nearly every call through it is a safe call.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.QuickJumpRecord
import com.tencent.calvaza.book.isEnLanguage
import com.tencent.calvaza.book.model.BookPosition
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.commonwatcher.ReaderReviewInputChangeWatcher
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.ds.view.PlaySpeed
import com.tencent.calvaza.kvDomain.generate.KVAutoRead
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.reader.container.catalog.CatalogConfig
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.reader.container.catalog.note.NoteCatalog
import com.tencent.calvaza.reader.container.extra.AutoReadEventWatcher
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.settingtable.AutoReadSettingTable
import com.tencent.calvaza.reader.container.settingtable.ReaderIndentFirstLineSettingTable
import com.tencent.calvaza.reader.container.settingtable.fontTypeSetting.FontTypeSettingTable
import com.tencent.calvaza.reader.container.touch.CatalogTouchHandler
import com.tencent.calvaza.reader.container.touch.StatusBarTouchHandler
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.AutoReadProgressView
import com.tencent.calvaza.reader.container.view.AutoReadSettingButton
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderBestMarkActionFrame
import com.tencent.calvaza.reader.container.view.ReaderBottomTipView
import com.tencent.calvaza.reader.container.view.ReaderQuickJumpButton
import com.tencent.calvaza.reader.container.view.ReaderSearchView
import com.tencent.calvaza.reader.container.view.ReaderTimeView
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerType
import com.tencent.calvaza.reader.container.view.ReaderTopBannerView
import com.tencent.calvaza.reader.container.view.ReaderTranslateTipView
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.topstatusbar.itemview.TopStatusContainer
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.isLargeDevice
import com.tencent.calvaza.util.action.ReaderTopBannerAction
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moai.core.watcher.Watchers
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.modifyFrameLayoutParams
import rx.Observable

/**
 * Implements ReaderTopBannerAction by supplying the banner fields, its parent and
 * addTopBannerView. Implements ReviewAddWatcher through three overrides that only call the parent.
 */
class ReaderLayout @JvmOverloads constructor(context: Context,
                                             cursor: WRReaderCursor,
                                             readConfig: ReadConfigInterface,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0)
    : RichBaseReaderLayout(context, cursor, readConfig, attrs, defStyle),
        ReaderTopBannerAction, ReviewAddWatcher {

    /**
     * Created in initSubView and null until then, so every use goes through a safe call. The field
     * is never cleared, so the tip can be faded out and shown again.
     */
    protected var mReaderTranslateTipView: ReaderTranslateTipView? = null
    /**
     * The auto-read views and setting tables below are built on first show and afterwards only
     * toggled between VISIBLE and GONE, never removed.
     */
    private var mAutoReadProgress: AutoReadProgressView? = null
    private var mAutoReadSettingButton: AutoReadSettingButton? = null
    private var mAutoReadSettingTable: AutoReadSettingTable? = null
    private var mReaderIndentFirstLineSettingTable: ReaderIndentFirstLineSettingTable? = null
    private var mFontTypeSettingLayout: FontTypeSettingTable? = null
    /**
     * Set by notifyReaderWriteReviewTvUpdate. While it is false, showTopBarAndFootBar sends the
     * write-review text update when the action bar is shown; once it is true, only a popup dismiss
     * sends it again.
     */
    private var mWriteReviewDraftContentInitSet = false

    /**
     * The catalog last opened by scrollCatalog. Closing through scrollCatalog(false) hides it but
     * keeps the reference; only onScrollEnd with x == 0 resets it to null.
     */
    private var mCurrentShowCatalog: CatalogLayout? = null
    // 某些情况下需要在两个listView间切换
    private var mPendingShowCatalog: CatalogLayout? = null
    /**
     * Chooses the receiver of touch events in dispatchTouchEvent: the general handler when false,
     * both catalog handlers when true.
     */
    private var mIsCatalogShowed = false

    /**
     * Created on the first showReturnParogress call that passes canShowBannerView. While it is
     * visible, the slide tip and the translate tip are not shown.
     */
    private var mReaderQuickJumpButton: ReaderQuickJumpButton? = null

    // 遮罩，alpha色
    private val mCatalogMaskView: View by lazy {
        // ARGB black with alpha 0x80 of 0xFF, about half transparent. It starts GONE and is
        // toggled together with the open catalog.
        View(context).apply {
            setBackgroundColor(0x80000000.toInt())
            visibility = View.GONE
        }
    }
    // 目录主view
    internal val mReaderCatalogView: CatalogLayout by lazy {
        // Both catalogs come from initCatalogView and differ only in the second inReader flag. The
        // init block touches them, so both are created and added while the layout is being built.
        initCatalogView(CatalogConfig.inReader(true, true))
    }
    internal val mNoteCatalogView: CatalogLayout by lazy {
        initCatalogView(CatalogConfig.inReader(true, false))
    }

    /**
     * Both handlers get every event while a catalog is shown. Their callback closes the catalog
     * through scrollCatalog(false), without fromBack.
     */
    private val mCatalogTouchHandler: CatalogTouchHandler by lazy { CatalogTouchHandler(this, mReaderCatalogView) { scrollCatalog(false) } }
    private val mNoteCatalogTouchHandler: CatalogTouchHandler by lazy { CatalogTouchHandler(this, mNoteCatalogView) { scrollCatalog(false) } }
    // 搜索主view
    protected val mReaderSearchView: ReaderSearchView by lazy { ReaderSearchView(context) }
    // 下面是小slide tip view
    protected var mReaderSlideTipView: ReaderBottomTipView? = null
    /**
     * Created and added to the read layout at priority 40 on first access. Even a visibility query
     * such as isBestMarkFrameShow inserts it.
     */
    private val mReaderOnlyBestMarkFrame: ReaderBestMarkActionFrame by lazy {
        ReaderBestMarkActionFrame(context).apply {
            visibility = View.GONE
            val layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            layoutParams.gravity = Gravity.BOTTOM
            this@ReaderLayout.addViewToReadLayout(this, layoutParams)
        }
    }

    /**
     * The pending auto-hide of the slide tip. showReaderSlideTipView cancels it before launching a
     * new one, so only the newest 5000 ms timer can fire.
     */
    protected var hideSlideTipJob: Job? = null

    override var mTopBannerView: ReaderTopBannerView? = null
    override var mLastRenderData: ReaderTopBannerRenderData? = null

    /**
     * The banner is placed inside this layout itself.
     */
    override val mTopBannerParentView: ViewGroup get() = this

    /**
     * Banners sit at the bottom with priority 50, above the search view and best-mark bar (40) and
     * below the action frame (60).
     */
    override fun addTopBannerView(topBannerView: ReaderTopBannerView) {
        val layoutParams = FrameLayout.LayoutParams(
                matchParent,
                wrapContent).apply {
            gravity = Gravity.BOTTOM
        }
        addViewToReadLayout(topBannerView, layoutParams)
    }

    override fun onClickBannerButton(readerTopBannerType: ReaderTopBannerType) {
        // The remind view is hidden before the click is forwarded, so it does not stay over
        // whatever the handler opens.
        hideRemindView()
        mActionHandler?.clickBannerButton(readerTopBannerType)
    }

    /**
     * Builds one catalog bound to the reader cursor. Its listener routes navigation, search and
     * review actions to mActionHandler and closes the catalog or action bar where needed. The
     * catalog starts INVISIBLE, so it is laid out but unseen until scrollCatalog shows it.
     */
    private fun initCatalogView(catalogConfig: CatalogConfig): CatalogLayout {
        val catalogView = CatalogLayout(context, catalogConfig)
        catalogView.setCursor(cursor)
        catalogView.setActionListener(object : CatalogLayout.ActionListener {
            override fun checkCanUseTranslate(): Boolean {
                return mActionHandler?.checkCanUseTranslate() == true
            }

            override fun exitSearchMode() {
                mActionHandler?.exitSearchMode()
                mActionHandler?.onSearchDismiss()
            }

            override val readingData: Observable<BookExtra>?
                get() = mActionHandler?.getReadingData()

            override fun gotoBookChapter(index: ChapterIndex, isBookFirstChapter: Boolean) {
                // Reports the catalog-cell click with the book id, the chapter uid being read and
                // the target chapter id, before jumping.
                BusLog.Reading.toolbar.report(
                        WrEinkReadingActionOuterClass.WrEinkReadingAction.click_catalog_cell,
                        "book_id:" + index.bookId + "&chapter:" + mActionHandler?.currentChapterUid
                                + "&jump_chapter:" + index.id)
                // This call requires mActionHandler to be non-null; the other listener callbacks
                // use safe calls. The catalog is closed and the action bar hidden afterwards, so
                // the reader lands on the target chapter's page.
                mActionHandler!!.moveToAnchorPosition(index.id, index.anchorCharPos, index.fakeAnchor)
                scrollCatalog(false)
                hideActionBar()
            }

            override fun showContentSearchResult(contentSearchResult: ContentSearchResultInterface,
                                                 searchKeyword: String?, chapterCount: Int) {
                mActionHandler?.showContentSearchResult(contentSearchResult, searchKeyword, chapterCount)
                hideActionBar()
            }

            override fun resetContentSearchResult() {
                mActionHandler?.resetContentSearchResult()
            }

            override fun onBackClick() {
                // fromBack = true lets scrollCatalog restore a catalog that was stashed in
                // mPendingShowCatalog.
                scrollCatalog(false, fromBack = true)
            }

            override fun gotoReviewDetail(review: Review) {
                mActionHandler?.gotoReviewDetail(review, null)
            }

            override fun gotoBookChapter(range: RangeParseAction, chapterUid: Int,
                                         autoRemind: Boolean?) {
                mActionHandler?.gotoBookChapter(range, chapterUid, autoRemind)
                hideActionBar()
            }

            override fun showNoteBookMark() {
                // Goes through mActionHandler instead of calling scrollCatalog directly, asking
                // for the NOTE state limited to bookmarks.
                mActionHandler?.scrollCatalog(true, CatalogLayout.STATE.NOTE, onlyBookMark = true)
            }
        })
        catalogView.visibility = View.INVISIBLE
        return catalogView
    }

    /**
     * Child order matters here. The search view is ranked at 40, then the mask is appended, then
     * both catalogs are appended after it, so the catalogs draw above the mask.
     */
    init {
        // 搜索主view
        val lp = FrameLayout.LayoutParams(matchParent, dip(56))
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // The search bar is 56dp tall, docked bottom-centre.
        addViewToReadLayout(mReaderSearchView, lp)

        // The mask has no priority, so it is appended above whatever children exist at this point.
        addView(mCatalogMaskView)

        mReaderSearchView.setMSearchTextAction(object : ReaderSearchView.SearchTextAction {
            override fun onSearchTextClick(keyword: String?) {
                // Opens the catalog with the tapped keyword. scrollCatalog starts a mock search
                // only if the keyword is non-empty and the catalog is not already searching.
                scrollCatalog(true, keyword = keyword)
            }

            override fun onViewDismiss() {
                mActionHandler?.onSearchDismiss()
                // Dismissing the search bar also takes the chapter catalog out of search mode, so
                // the two stay in step.
                mReaderCatalogView.exitSearchMode()
            }
        })

        // 目录主view
        val catalogLp = FrameLayout.LayoutParams(matchParent, matchParent)
        catalogLp.gravity = Gravity.TOP or Gravity.RIGHT
        // On the e-ink launcher the catalogs start below the top status bar.
        if (ModuleContext.isEinkLauncher()) {
            catalogLp.setMargins(0, TopStatusContainer.TOP_STATUS_BAR_HEIGHT, 0, 0)
        }
        // Index -1 appends. Both catalogs share catalogLp, including the e-ink top margin.
        addView(mReaderCatalogView, -1, catalogLp)
        addView(mNoteCatalogView, -1, catalogLp)
    }

    // 事件分发
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While a retyping setting is active, ACTION_DOWN is refused by returning false, which
        // under Android dispatch rules stops the rest of that gesture from reaching this view.
        // Other actions fall through. Any other ACTION_DOWN first hides the slide tip for good.
        if (mActionHandler?.isRetypingSetting() == true &&
                ev.action == MotionEvent.ACTION_DOWN) {
            return false
        } else if (ev.action == MotionEvent.ACTION_DOWN) {
            hideReaderSlideTipView(true)
        }
        // super.dispatchTouchEvent is never called, so children receive touches only through the
        // handlers, for example via TouchHandler.WrapChildrenView.
        if (!mIsCatalogShowed) {
            mTouchHandler.onLogicTouchEvent(ev)
        } else {
            mCatalogTouchHandler.onLogicTouchEvent(ev)
            mNoteCatalogTouchHandler.onLogicTouchEvent(ev)
        }
        // Every event not refused above is reported as consumed.
        return true
    }

    /**
     * A new StatusBarTouchHandler and children wrapper are built on each call, listed before the
     * shared gesture detector.
     */
    override fun getTouchCandidates(): Array<TouchInterface> {
        return arrayOf<TouchInterface>(
                StatusBarTouchHandler(context),
                TouchHandler.WrapChildrenView(this),
                mGestureDetector
        )
    }

    /**
     * Walks children from the topmost (last index) downward and inserts the view just above the
     * first child whose priority is lower, skipping unranked children. Example: with children
     * [page container 0, mask null, time view 8, action frame 60], adding a quick-jump button (10)
     * skips 60, finds 8 at index 2 and inserts at 3, under the action frame. If no ranked child is
     * lower, including for an unranked view with priority -1, the view is appended as the last
     * child. An equal-priority newcomer lands below the existing one.
     */
    fun addViewToReadLayout(view: View, layoutParams: ViewGroup.LayoutParams) {
        val viewPriority = findViewPriority(view) ?: -1 //默认放置在最下层
        (childCount - 1 downTo 0).forEach { index ->
            getChildAt(index)?.let {
                val opPriority = findViewPriority(it)
                // opPriority 为 null 的子 view 不参与比较
                if (opPriority != null && viewPriority > opPriority) {
                    addView(view, index + 1, layoutParams)
                    return
                }
            }
        }
        addView(view, layoutParams)
    }

    /**
     * Unranked views return null and are ignored by the comparison. The best-mark frame and search
     * view tie at 40.
     */
    private fun findViewPriority(view: View): Int? {
        return when (view) {
            is BasePageContainer -> 0
            is ReaderTimeView -> 8
            is ReaderBottomTipView -> 9
            is ReaderQuickJumpButton -> 10
            is AutoReadProgressView -> 30
            is AutoReadSettingButton -> 31
            is ReaderBestMarkActionFrame -> 40
            is ReaderSearchView -> 40
            is ReaderTopBannerView -> 50
            is ReaderActionFrame -> 60
            else -> null
        }
    }

    /**
     * Marks the text as initialised and broadcasts the update to every registered
     * ReaderReviewInputChangeWatcher.
     */
    private fun notifyReaderWriteReviewTvUpdate() {
        mWriteReviewDraftContentInitSet = true
        Watchers.of(ReaderReviewInputChangeWatcher::class.java).updateReaderActionWriteReviewTv()
    }

    override fun getSearchTipView(): ReaderSearchView? = mReaderSearchView

    override val contextFetcher: Context
        get() = context

    override fun getCatalogView(): View? = mCurrentShowCatalog

    override fun getCatalogMaskView(): View? = mCatalogMaskView

    override fun isCatalogShow() = mIsCatalogShowed

    /**
     * After the parent opens the popup, a dismiss block is passed so the write-review text is
     * refreshed when the popup closes.
     */
    override fun onWriteReviewListener(source: View, chapterReview: Boolean) {
        super.onWriteReviewListener(source, chapterReview)
        mWriteReviewPopup.onDismiss {
            notifyReaderWriteReviewTvUpdate()
        }
    }

    override fun onWriteReplyCommentListener(review: Review, comment: Comment) {
        super.onWriteReplyCommentListener(review, comment)
        mWriteReviewPopup.onDismiss {
            notifyReaderWriteReviewTvUpdate()
        }
    }

    /**
     * Auto-read is paused first, then mActionHandler is asked to show the setting table.
     */
    fun handleAutoReadSettingClick() {
        mActionHandler?.checkPauseAutoRead(32)
        mActionHandler?.showAutoReadSettingTable()
    }

    /**
     * The table is appended with index -1, on top of every existing child rather than ranked. The
     * action handler is re-set on each show. Closing from back restores the bars and the font
     * table it replaced.
     */
    override fun handleIndentFirstLineChangeClick(show: Boolean, fromBack: Boolean) {
        if (show) {
            if (mReaderIndentFirstLineSettingTable == null) {
                mReaderIndentFirstLineSettingTable = ReaderIndentFirstLineSettingTable(context).also {
                    val layoutParams = FrameLayout.LayoutParams(
                            matchParent,
                            matchParent)
                    layoutParams.gravity = Gravity.TOP or Gravity.RIGHT
                    addView(it, -1, layoutParams)
                }
            }
            mReaderIndentFirstLineSettingTable?.setActionHandler(mActionHandler)
            mReaderIndentFirstLineSettingTable?.visibility = View.VISIBLE
        } else {
            mReaderIndentFirstLineSettingTable?.visibility = View.GONE
            if (fromBack) {
                showTopBarAndFootBar()
                mReaderActionFrame.simpleShowFontTable()
            }
        }
    }

    override fun handleMoreFontTypeTableClick(show: Boolean, fromBack: Boolean) {
        if (show) {
            // The table height is the font table height with the foot bar, read from the action
            // frame before hideActionBar runs. The new table then fills the same space.
            val height = mReaderActionFrame.fontTableHeightWithFootBar()
            hideActionBar()
            if (mFontTypeSettingLayout == null) {
                mFontTypeSettingLayout = FontTypeSettingTable(context,
                        mActionHandler?.book?.language).also {
                    val layoutParams = FrameLayout.LayoutParams(
                            matchParent,
                            matchParent)
                    layoutParams.gravity = Gravity.BOTTOM
                    addView(it, -1, layoutParams)
                }
            }
            mFontTypeSettingLayout?.setActionHandler(mActionHandler)
            // The language flag and height are recomputed on every show, not only when the table
            // is built.
            mFontTypeSettingLayout?.isEn = isEnLanguage(mActionHandler?.book?.language)
            mFontTypeSettingLayout?.updateToHeight(height)
            mFontTypeSettingLayout?.requestLayout()
            mFontTypeSettingLayout?.visibility = View.VISIBLE
        } else {
            mFontTypeSettingLayout?.visibility = View.GONE
            if (fromBack) {
                showTopBarAndFootBar()
                mReaderActionFrame.simpleShowFontTable()
            }
        }
    }

    override fun isFontTypeTableShow(): Boolean {
        // False while the table has never been built.
        return mFontTypeSettingLayout?.visibility == View.VISIBLE
    }

    override fun isIndentTableShow(): Boolean {
        return mReaderIndentFirstLineSettingTable?.visibility == View.VISIBLE
    }

    /**
     * The time view is shown only when the account setting is on and the page container has a
     * current page. The tag keeps the raw setting value. Any Throwable is swallowed, leaving
     * visibility as it was.
     */
    override fun reShowTimeView() {
        try {
            val showTime = AccountSettingManager.instance.showTimeInReader && pageContainer.currentPageView != null
            mReaderTimeView.visibility = if (showTime) View.VISIBLE else View.GONE
            mReaderTimeView.tag = AccountSettingManager.instance.showTimeInReader
        } catch (e: Throwable) {

        }
    }

    override fun handleAutoReadSettingTableClick(show: Boolean) {
        if (show) {
            if (mAutoReadSettingTable == null) {
                mAutoReadSettingTable = AutoReadSettingTable(context).also {
                    val layoutParams = FrameLayout.LayoutParams(
                            matchParent,
                            matchParent)
                    layoutParams.gravity = Gravity.TOP or Gravity.RIGHT
                    addView(it, -1, layoutParams)
                }
            }
            // A fresh listener replaces the previous one on every show.
            mAutoReadSettingTable?.setActionListener(object : AutoReadSettingTable.ActionListener {
                override fun speedChange(speed: Int) {
                    // The level from the table is mapped through PlaySpeed and scaled by 10, then
                    // truncated. For example, a factor of 1.5 gives 15. The value is stored in
                    // KVAutoRead before being broadcast.
                    val realSpeed = (PlaySpeed.getSpeed(speed) * 10).toInt()
                    val auto = KVAutoRead()
                    auto.speed = realSpeed
                    auto.update()
                    Watchers.of(AutoReadEventWatcher::class.java).speedChange(realSpeed)
                }

                override fun highlightOpen(open: Boolean) {
                    Watchers.of(AutoReadEventWatcher::class.java).highlightOpen(open)
                }

                override fun hideAutoReadSetting() {
                    // Hiding only closes the table. closeAutoRead below additionally tells
                    // watchers to stop auto-read.
                    handleAutoReadSettingTableClick(false)
                }

                override fun closeAutoReadSetting() {
                    handleAutoReadSettingTableClick(false)
                    Watchers.of(AutoReadEventWatcher::class.java).closeAutoRead()
                }
            })
            mAutoReadSettingTable?.visibility = View.VISIBLE
        } else {
            mAutoReadSettingTable?.visibility = View.GONE
            // Watchers get dismissAutoReadSetting on every hide, even if the table was never
            // shown.
            Watchers.of(AutoReadEventWatcher::class.java).dismissAutoReadSetting()
        }
    }

    override fun isAutoReadSettingTableShow(): Boolean {
        return mAutoReadSettingTable?.visibility == View.VISIBLE
    }

    override fun isBestMarkFrameShow(): Boolean {
        return mReaderOnlyBestMarkFrame.visibility == View.VISIBLE
    }

    /**
     * A 10dp bar ranked at 30 is created on first use. measuredWidth is passed as the progress
     * width, so it is 0 if this runs before the layout is measured.
     */
    override fun showAutoReadProgress(totalTime: Long) {
        if (mAutoReadProgress == null) {
            mAutoReadProgress = AutoReadProgressView(context).also {
                val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, dip(10))
                layoutParams.gravity = Gravity.BOTTOM
                addViewToReadLayout(it, layoutParams)
            }
        }
        mAutoReadProgress!!.visibility = View.VISIBLE
        // The view is made visible before progress starts.
        mAutoReadProgress?.startAutoReading(measuredWidth, totalTime)
    }

    override fun resetAutoReadProgress() {
        mAutoReadProgress?.resetAutoReading()
    }

    override fun pauseAutoReadProgress(surplusTime: Long) {
        mAutoReadProgress?.pauseAutoReading(surplusTime)
    }

    override fun hideAuoReadView() {
        // Both views may still be null if auto-read was never shown.
        mAutoReadProgress?.visibility = View.GONE
        mAutoReadSettingButton?.visibility = View.GONE
    }

    /**
     * The button sits bottom-left (21dp and 26dp margins) at priority 31. Its click listener is
     * attached once, at creation.
     */
    override fun showAutoReadView() {
        if (mAutoReadSettingButton == null) {
            mAutoReadSettingButton = AutoReadSettingButton(context).also {
                val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, dip(34))
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.bottomMargin = dip(21)
                layoutParams.leftMargin = dip(26)
                addViewToReadLayout(it, layoutParams)
            }
            mAutoReadSettingButton!!.setOnClickListener { handleAutoReadSettingClick() }
        }
        // Visibility is written only when it changes.
        if (mAutoReadSettingButton!!.visibility != View.VISIBLE) {
            mAutoReadSettingButton!!.visibility = View.VISIBLE
        }
    }

    override fun showBestMarkFootBar(currentBestMarkId: String?,
                                     bestMarks: List<RangedBestMarkContent>?) {
        // The frame is made visible and result tips hidden before the mark data is assigned;
        // invalidate then redraws it with the new data.
        showBestMarkFootBar(true)
        mReaderOnlyBestMarkFrame.mBestMarkId = currentBestMarkId
        mReaderOnlyBestMarkFrame.mBestMarks = bestMarks
        mReaderOnlyBestMarkFrame.invalidate()
    }

    override fun showBestMarkFootBar(show: Boolean) {
        if (show) {
            mReaderOnlyBestMarkFrame.visibility = View.VISIBLE
            hideResultTipsView()
        } else {
            mReaderOnlyBestMarkFrame.visibility = View.GONE
        }
    }

    /**
     * The three review callbacks only delegate to the parent.
     */
    override fun networkReviewAdd(localId: String, review: Review, errMsg: String?) {
        super.networkReviewAdd(localId, review, errMsg)
    }

    override fun networkReviewAddFailed(localId: String, errMsg: String?) {
        super.networkReviewAddFailed(localId, errMsg)
    }

    override fun localReviewAdd(review: Review, errMsg: String?) {
        super.localReviewAdd(review, errMsg)
    }

    private fun hideKeyBoard(): Boolean {
        // Uses this view's window token. The returned Boolean comes from hideSoftInputFromWindow
        // and is false when nothing was hidden.
        val imm = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * The slide tip shows only when neither the quick-jump button nor the translate tip is visible
     * and a banner may be shown. A bottom margin of -1 (SLIDE_TOAST_INVALID) hides it but keeps
     * the reference. Otherwise the tip is shown and fades out after 5 s. This runs on every layout
     * pass, so each pass restarts the timer until the reference is cleared, after which the tip is
     * never shown again.
     */
    private fun showReaderSlideTipView() {
        if (mReaderQuickJumpButton?.visibility != View.VISIBLE &&
                mReaderTranslateTipView?.visibility != View.VISIBLE &&
                canShowBannerView()) {
            mReaderSlideTipView?.let {
                val margin = mPageContainer.currentBottomSafeMargin
                if (margin == -1) {
                    hideReaderSlideTipView(false)
                }
                else {
                    it.visibility = View.VISIBLE
                    hideSlideTipJob?.cancel()
                    hideSlideTipJob = GlobalScope.launch(Dispatchers.Main) {
                        delay(5000)
                        hideReaderSlideTipView(true)
                    }
                }
            }
        }
    }

    /**
     * With clearView the field is nulled first, so later show calls find nothing and do nothing.
     * The captured local still lets the fade run on the main dispatcher.
     */
    private fun hideReaderSlideTipView(clearView: Boolean = true) {
        WRLog.log(Log.INFO, TAG, "hideReaderSlideTipView")
        if (mReaderSlideTipView != null) {
            val slideTipView = mReaderSlideTipView!!
            if (clearView) {
                mReaderSlideTipView = null
            }
            GlobalScope.launch(Dispatchers.Main) {
                slideTipView.fadeOutSlideTipView()
            }
        }
    }

    /**
     * Unlike the slide tip, the field is kept, so the tip can be shown again later.
     */
    override fun hideReaderTranslateTipView() {
        WRLog.log(Log.INFO, TAG, "hideReaderTranslateTipView")
        if (mReaderTranslateTipView != null) {
            val tipView = mReaderTranslateTipView!!
            GlobalScope.launch(Dispatchers.Main) {
                tipView.fadeOutTranslateTipView()
            }
        }
    }

    /**
     * Skipped while the quick-jump button is visible or banners are not allowed.
     */
    override fun showReaderTranslateTipView() {
        if (mReaderQuickJumpButton?.visibility == View.VISIBLE || !canShowBannerView()) {
            return
        }
        mReaderTranslateTipView?.let { tipView ->
            mPageContainer.currentBottomSafeMargin.also {
                // -1 (SLIDE_TOAST_INVALID) means there is no room, so the tip is hidden.
                // Integer.MIN_VALUE (SLIDE_TOAST_DEFAULT_MARGIN) means the margin is derived from
                // the page's text bottom margin minus the tip's bottom padding. For example, 48.0
                // minus 12 gives 36. Any other value is used as is.
                if (it == -1) {
                    hideReaderTranslateTipView()
                    return
                }

                val realMargin = if (it == Integer.MIN_VALUE) {
                    (PageView.getTextBottomMargin(context, this, tipView.textSize) - tipView.containerPaddingBottom).toInt()
                }
                else it

                // Layout params are rewritten only when the margin differs from the current one,
                // which counts as 0 if the params have no margins.
                if (realMargin != (tipView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) {
                    tipView.modifyFrameLayoutParams {
                        bottomMargin = realMargin
                    }
                }

                tipView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every layout pass re-evaluates the slide tip and repositions the back button.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        showReaderSlideTipView()
        mBackButtonContainer.updateButtonMargin()
    }

    override fun modifyTranslateButtonContent(tips: String) {
        mReaderTranslateTipView?.setTips(tips)
    }

    /**
     * If the action bar is still not showing after the parent call, the translate button is
     * rendered only when there is no book id, and nothing else happens. Otherwise the write-review
     * text is refreshed once.
     */
    override fun showTopBarAndFootBar() {
        super.showTopBarAndFootBar()
        if (!isActionBarShow()) {
            if (mActionHandler?.bookId == null)
                mReaderActionFrame.renderTranslateButton()
            return
        }
        if (!mWriteReviewDraftContentInitSet) {
            notifyReaderWriteReviewTvUpdate()
        }
    }

    /**
     * On show, a null or CHAPTER state picks the chapter catalog and any other state picks the
     * note catalog. A different visible catalog is hidden, and kept as pending only for a
     * bookmark-only open. The new one is initialised, rendered and shown over the mask, with its
     * selection restored. On hide, the current catalog and the mask are hidden, the pending
     * catalog is restored only when closing from back, and the keyboard is always dismissed.
     */
    override fun scrollCatalog(show: Boolean, state: CatalogLayout.STATE?,
                               keyword: String?, onlyBookMark: Boolean, fromBack: Boolean) {

        if (show) {
            val newView = if (state == null || state == CatalogLayout.STATE.CHAPTER) {
                mReaderCatalogView
            } else {
                mNoteCatalogView.let {
                    // Switches the note catalog header to bookmarks only. The flag is never reset
                    // here, so it stays set on later opens of the note catalog.
                    if (onlyBookMark) {
                        (it.mCatalogView as? NoteCatalog)?.let { noteBookCatalog ->
                            noteBookCatalog.mHeaderBar.onlyShowBookMark = true
                            noteBookCatalog.mHeaderBar.updateTagImageview()
                        }
                    }
                    it
                }
            }
            mIsCatalogShowed = true
            if (mCurrentShowCatalog != newView &&
                    mCurrentShowCatalog?.visibility == View.VISIBLE) {
                if (onlyBookMark) {
                    mPendingShowCatalog = mCurrentShowCatalog
                }
                mCurrentShowCatalog?.visibility = View.GONE
            }
            mCurrentShowCatalog = newView
            newView.apply {
                initExtra()
                renderExtra()
                visibility = View.VISIBLE
            }
            mCatalogMaskView.visibility = View.VISIBLE
            newView.setSelection()
            newView.invalidate()
            if (keyword != null && !newView.isInSearchMode() && keyword.isNotEmpty()) {
                newView.mockSearch(keyword)
            }
        } else {
            // Does nothing to visibility or the flag if no catalog has been shown yet.
            mCurrentShowCatalog?.let {
                it.visibility = View.GONE
                mCatalogMaskView.visibility = View.GONE
                mIsCatalogShowed = false
                invalidate()
            }
            // 某些情况下需要从一个页面跳转到另外一个目录Fragment（例如划线后评论入口），从另外一个目录返回时，无论返回成功还是Cancel，需要切换回来。
            mPendingShowCatalog?.apply<CatalogLayout> {
                // 通过返回键Cancel的时候，需要切换回来
                if (fromBack) {
                    visibility = View.VISIBLE
                    mCurrentShowCatalog = mPendingShowCatalog
                }
                mPendingShowCatalog = null
            }
            hideKeyBoard()
        }
    }

    /**
     * Pages the open catalog's bottom bar forward or back; does nothing when no catalog was shown.
     */
    override fun performScrollCatalog(down: Boolean) {
        mCurrentShowCatalog?.apply {
            if (down) {
                mBottomBar.performNext()
            } else {
                mBottomBar.performPrevious()
            }
        }
    }

    /**
     * Page turns are also sent to the chapter catalog while it is in search mode, so its results
     * page along.
     */
    override fun turnPage(page: Int) {
        super.turnPage(page)
        if (mReaderCatalogView.isInSearchMode()) {
            mReaderCatalogView.turnPage(page)
        }
    }

    override fun updateFontNameAndSize(fontName: String, fontSize: Int) {
        super.updateFontNameAndSize(fontName, fontSize)
        mFontTypeSettingLayout?.updateFontList(fontName)
    }

    /**
     * All bottom tips, download tips and the remind view are hidden before the parent enters
     * full-screen write mode.
     */
    override fun openFullScreenWriteMode(): Boolean {
        mReaderTranslateTipView?.visibility = View.GONE
        mReaderSlideTipView?.visibility = View.GONE
        mReaderQuickJumpButton?.visibility = View.GONE
        mDownloadTips?.visibility = View.GONE
        hideRemindView()
        return super.openFullScreenWriteMode()
    }

    /**
     * Only catalogs currently VISIBLE are told that the chapter changed. notifyDataSetChanged
     * below notifies both regardless.
     */
    override fun notifyCatalogFrameChanged() {
        mReaderCatalogView.apply {
            if (visibility == View.VISIBLE) {
                notifyChapterChanged()
            }
        }
        mNoteCatalogView.apply {
            if (visibility == View.VISIBLE) {
                notifyChapterChanged()
            }
        }
    }

    override fun notifyDataSetChanged() {
        mReaderCatalogView.notifyChapterChanged()
        mNoteCatalogView.notifyChapterChanged()
        super.notifyDataSetChanged()
        // Review content in the page container is refreshed after the parent's update.
        mPageContainer.refreshReviewContentView()
    }

    /**
     * Creates both bottom tips, hidden, bottom-centre, with the page-number bottom margin. They
     * are added through addViewToReadLayout; the translate tip is unranked.
     */
    override fun initSubView() {
        val sideTip = ReaderBottomTipView(context).apply {
            val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            dip(40)
            val bottomMargin = PageView.getPageNumBottomMargin(context, this)
            layoutParams.bottomMargin = bottomMargin.toInt()
            setRadius(0)
            setBorderWidth(0)
            alpha = 0.6F
            mSlideTipsView.typeface = Typeface.DEFAULT_BOLD
            // Keeps the left, top and right padding and drops the bottom padding to 0.
            val leftPadding = paddingLeft
            val topPadding = paddingTop
            val rightPadding = paddingRight
            setPadding(leftPadding, topPadding, rightPadding, 0)
            visibility = View.GONE
            addViewToReadLayout(this, layoutParams)
            backgroundColor = 0
            // Tapping the slide tip opens the reader's bars.
            setOnClickListener { showTopBarAndFootBar() }
        }

        mReaderSlideTipView = sideTip

        val translateTipView = ReaderTranslateTipView(context).apply {
            val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            val bottomMargin = PageView.getPageNumBottomMargin(context, this)
            layoutParams.bottomMargin = bottomMargin.toInt()
            visibility = View.GONE
            addViewToReadLayout(this, layoutParams)
            // The translate tip is disabled, so it takes no clicks.
            isEnabled = false
        }

        mReaderTranslateTipView = translateTipView
    }

    override fun setSecret(secret: Boolean) {
        setPopupSecret(secret)
    }

    /**
     * x == 0 is treated as the catalog scroll having fully closed. Every catalog goes INVISIBLE,
     * the mask is hidden and both mCurrentShowCatalog and the flag are reset. If a catalog is
     * still shown, its extra content is initialised and rendered again.
     */
    override fun onScrollEnd(x: Int, y: Int) {
        super.onScrollEnd(x, y)
        if (x == 0) {
            mCurrentShowCatalog?.visibility = View.INVISIBLE
            mCatalogMaskView.visibility = View.GONE
            mCurrentShowCatalog = null
            mReaderCatalogView.visibility = View.INVISIBLE
            mNoteCatalogView.visibility = View.INVISIBLE
            mIsCatalogShowed = false
        }
        if (mIsCatalogShowed) {
            mCurrentShowCatalog?.apply {
                initExtra()
                renderExtra()
            }
        }
    }

    /**
     * The quick-jump button shows only when a return position exists, its page is resolved and it
     * is not on screen. Unless showType is 2, the page must also be more than 10 pages from
     * readingPage[0], and at least one on-screen page must be non-virtual. Example: return page 50
     * with reading pages [30, 31] gives a distance of 20, so the button shows; with [45] the
     * distance is 5, so it is hidden.
     */
    override fun checkShowQuickJump(returnPositionRecord: QuickJumpRecord, readingPage: IntArray, bookId: String) {
        var showQuickJump: Boolean
        returnPositionRecord.returnPage.apply {
            showQuickJump = hasReturnPosition().run {
                if (this) {
                    var dataPage = this@apply.dataPage
                    if (dataPage == Int.MIN_VALUE) {
                        // The data page is resolved once from the cursor and written back into the
                        // record, so later checks skip the lookup. Int.MIN_VALUE remains when the
                        // cursor cannot resolve it.
                        dataPage = (mActionHandler?.cursor?.getPageWithChapterAtPosition(
                                BookPosition(chapterUid, charPos))
                                ?: Int.MIN_VALUE)
                        returnPositionRecord.returnPage.dataPage = dataPage
                    }
                    // 当前页不包含返回页时才显示
                    if (hasReturnPage() && readingPage.firstOrNull { it == dataPage } == null) {
                        if (showType != 2) {
                            if (Math.abs(dataPage - readingPage[0]) > 10) {
                                if (readingPage.filter { !VirtualPage.isVirtualViewPage(it) }.isNotEmpty()) {
                                    returnPositionRecord.intensivePageShow(readingPage[0])
                                } else {
                                    return@run false
                                }
                            } else {
                                return@run false
                            }
                        }
                        return@run true
                    }
                    // With showType 2, reaching the return page clears the record's progress.
                    if (showType == 2) {
                        if (readingPage.firstOrNull { it == dataPage } != null) {
                            returnPositionRecord.clearShowProgress()
                        }
                    }
                    false
                } else {
                    false
                }
            }
        }
        // Nothing is shown for an empty readingPage, even when the record qualifies.
        if (showQuickJump && readingPage.isNotEmpty()) {
            mReaderActionFrame.showQuickJumpButton(returnPositionRecord)
            showReturnParogress(returnPositionRecord)
        } else {
            mReaderActionFrame.hideQuickJumpButton()
            mReaderQuickJumpButton?.visibility = View.GONE
        }
    }

    /**
     * Returns before creating the button when banners are not allowed; the action frame button has
     * already been shown by the caller. The bottom margin is 20dp on large devices and 15dp
     * otherwise.
     */
    private fun showReturnParogress(returnPositionRecord: QuickJumpRecord) {
        if (!canShowBannerView()) return
        if (mReaderQuickJumpButton == null) {
            mReaderQuickJumpButton = ReaderQuickJumpButton(context).also {
                val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                layoutParams.bottomMargin = if (isLargeDevice(context)) dip(20) else dip(15)
                addViewToReadLayout(it, layoutParams)
                it.visibility = View.GONE
            }
        }
        // The slide tip is dropped for good and the translate tip faded out, so they do not
        // overlap the button.
        hideReaderSlideTipView(true)
        hideReaderTranslateTipView()
        mReaderQuickJumpButton?.visibility = View.VISIBLE
        // The click listener is replaced on each call, so it always uses the latest record. A
        // click jumps back, clears the record's progress and hides the button.
        mReaderQuickJumpButton?.onClick {
            mActionHandler?.apply {
                moveToChapterAtPosition(returnPositionRecord.returnPage.chapterUid, returnPositionRecord.returnPage.charPos, returnPositionRecord.returnPage.pageOffset)
            }
            returnPositionRecord.clearShowProgress()
            mReaderQuickJumpButton?.visibility = View.GONE
        }
    }

    /**
     * After a configuration change the slide tip is re-evaluated and any open catalog is closed
     * without fromBack.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        showReaderSlideTipView()
        if (isCatalogShow()) {
            scrollCatalog(false)
        }
    }

    companion object {
        /**
         * Special values for currentBottomSafeMargin. showReaderSlideTipView and
         * showReaderTranslateTipView compare against the literals -1 and Integer.MIN_VALUE.
         */
        const val SLIDE_TOAST_DEFAULT_MARGIN = Integer.MIN_VALUE
        const val SLIDE_TOAST_INVALID = -1
        @JvmField
        val CATALOG_SPACING_MIN = UIUtil.dpToPx(51)
        @JvmField
        val CATALOG_MAX_WIDTH_WHEN_PORTRAIT = UIUtil.dpToPx(363)
    }

}
