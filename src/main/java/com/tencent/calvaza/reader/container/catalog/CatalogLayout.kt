/*
 * Builds the reader's catalog screen: a vertical stack with a one-page pager holding either a
 * chapter catalog or a note catalog, above a bottom bar. Catalog taps, search events and edit-mode
 * events become calls on an ActionListener set by the host, which does the navigation and opens
 * detail screens. setCursor should run before notes are tapped, because the stored cursor is what
 * the translate check reads; without a cursor that check does nothing. turnPage tracks
 * reading-page moves and leaves content search once the reader goes far enough from the first page
 * it recorded. The shared checkChangeToTranslate helper switches the book's translate display to
 * match a note before jumping to it.
 */
package com.tencent.calvaza.reader.container.catalog

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.PagerAdapter
import com.google.common.base.Strings
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.tencent.qbar.R
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.reader.container.catalog.note.NoteCatalog
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import kotlin.jvm.Volatile
import kotlin.math.abs
import kotlin.math.roundToInt
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

/**
 * The CatalogConfig passed in is read only once, in init, to choose between the chapter and the
 * note catalog; the choice cannot change for the life of the layout.
 */
class CatalogLayout(context: Context, catalogConfig: CatalogConfig) : _QMUILinearLayout(context), CatalogContainer, IWindowInsetLayout {

    /**
     * Holds a ChapterCatalog or a NoteCatalog, depending on catalogConfig.isForChapter. Several
     * methods below check its runtime type and skip chapter-only actions when it is a NoteCatalog.
     */
    val mCatalogView: BaseCatalog

    /**
     * Serves exactly one page, and that page is mCatalogView itself.
     */
    private val mContentAdapter: PagerAdapter

    /**
     * Created lazily, but the first access is in init, so it exists from construction on.
     */
    private val mViewPager: WRViewPager by lazy {
        WRViewPager(context)
    }

    /**
     * The init block adds buttons to it before it is attached, so its delegate must be set up
     * first. The declaration order above init ensures this.
     */
    val mBottomBar: BottomBar by lazy {
        BottomBar(context)
    }

    /**
     * Also settable through setActionListener. Every forwarding call uses ?., so events that
     * arrive before a listener is set are dropped.
     */
    var actionListener: ActionListener? = null
        private set

    fun setActionListener(actionListener: ActionListener?) {
        this.actionListener = actionListener
    }

    /**
     * Kept only so that onClickNote can pass it to checkChangeToTranslate. It stays null until
     * setCursor is called.
     */
    private var cursor: WRBookCursor? = null
    /**
     * Marked volatile because turnPage reads and writes it inside an Observable body. It holds the
     * first page index recorded since the last reset, or SEARCH_RESULT_PAGE_UNSET.
     */
    @Volatile
    private var searchResultPage = SEARCH_RESULT_PAGE_UNSET

    enum class STATE {
        CHAPTER, NOTE
    }

    /**
     * Order matters here. The bottom bar's buttons are wired before the catalog is created, and
     * the pager is added before the bottom bar, so the bar is laid out below the catalog.
     */
    init {
        orientation = LinearLayout.VERTICAL
        fitsSystemWindows = true
        // The back button goes on the left in both modes. The bookmark button and the paging
        // button depend on the mode.
        mBottomBar.addButton(BottomBarButton.generateBackButton(context) { actionListener?.onBackClick() }, BottomBar.BottomBarButtonPosition.Left)
        if (catalogConfig.isForChapter) {
            addBookMarkButtonToBottomBar()
            val catalog = ChapterCatalog(context)
            mCatalogView = catalog
            // In chapter mode the catalog gets the bottom bar itself.
            catalog.setBottomBar(mBottomBar)
        } else {
            val catalog = NoteCatalog(context)
            mCatalogView = catalog
            // In note mode the bar gets a paging control bound to the note list's scroll view.
            mBottomBar.addPagingButtonToScrollView(catalog.listView)
        }
        // Must run after mCatalogView is assigned, because it registers listeners on that
        // instance.
        initCatalogView()
        mContentAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // Each call adds the same view. Since getCount is 1 and destroyItem removes the view
            // first, the view is never attached twice.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                container.addView(mCatalogView, params)
                return mCatalogView
            }

            override fun getCount(): Int {
                return 1
            }

            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }

        val mViewPage = mViewPager
        // A height of wrapContent with weight 1 lets the pager take all vertical space the bottom
        // bar does not use.
        val viewPageParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            weight = 1f
        }
        mViewPage.layoutParams = viewPageParams
        addView(mViewPage)
        mViewPager.adapter = mContentAdapter
        mViewPager.currentItem = 0
        val mBottomBarView = mBottomBar
        val bottomParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
            // The minimum height keeps the bar at the standard bottom-bar height even when its
            // buttons are smaller.
            minimumHeight = context.dimen(R.dimen.bottombar_height)
            gravity = Gravity.BOTTOM
        }
        mBottomBarView.layoutParams = bottomParams
        addView(mBottomBarView)
        // Sets the white background through a QMUI helper instead of setBackgroundColor, so the
        // padding applied from window insets is kept.
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Builds a rounded, bordered pill with an icon and the bookmark label. It sits at the right
     * end of the bar and calls actionListener.showNoteBookMark when tapped.
     */
    private fun addBookMarkButtonToBottomBar() {
        val mBookMarkLayout = QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        }
        val mBookMarkButton = QMUIConstraintLayout(context).apply {
            clipToPadding = false
            id = QMUIViewHelper.generateViewId()
            setBorderWidth(context.dimen(R.dimen.border_width))
            setBorderColor(ContextCompat.getColor(context, R.color.border_color))
            setPadding(this.dip(12), this.dip(2), this.dip(16), this.dip(2))
            radius = this.dip(50)
            background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
            // The pill's minimum height is the bar height minus 16dp, which matches the 8dp top
            // and bottom margins given to it below, so it fits inside the bar.
            minHeight = context.dimen(R.dimen.bottombar_height) - dip(8) * 2
            onClick {
                actionListener?.showNoteBookMark()
            }
        }

        val mBookMarkIcon = AppCompatImageView(context).apply {
            id = QMUIViewHelper.generateViewId()
            val defaultDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bottombar_bookmark)!!
            val pressDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bottombar_bookmark, android.R.color.white)
            // mutate() gives this drawable its own state, so the 50% alpha applies only to the
            // disabled look and not to the default drawable loaded from the same resource. (255 *
            // 0.5).roundToInt() is 128.
            val disAbleDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_bottombar_bookmark)!!.mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
            val iconStateList = StateListDrawable()
            // StateListDrawable uses the first entry that matches. So disabled must come before
            // pressed, and the empty state set, which matches everything, must come last.
            iconStateList.addState(intArrayOf(-android.R.attr.state_enabled), disAbleDrawable)
            iconStateList.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            iconStateList.addState(intArrayOf(), defaultDrawable)
            setImageDrawable(iconStateList)
        }

        val mBookMarkText = WRTextView(context).apply {
            text = "书签"
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
        }

        // The icon is centred vertically and pinned to the pill's left edge. The text is then
        // chained to the icon's right side with a 2dp gap.
        mBookMarkButton.addView(mBookMarkIcon, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            leftToLeft = constraintParentId
        })

        mBookMarkButton.addView(mBookMarkText, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            leftToRight = mBookMarkIcon.id
            rightToRight = constraintParentId
            leftMargin = dip(2)
        })
        mBookMarkLayout.addView(mBookMarkButton, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            rightToRight = constraintParentId
            alignParentVer()
            rightMargin = dip(12)
            bottomMargin = dip(8)
            topMargin = dip(8)
        })
        mBottomBar.addView(mBookMarkLayout, BottomBar.BottomBarButtonPosition.CenterMatcherParent)
    }

    /**
     * Callbacks this layout sends to its host. The layout itself only routes events and decides
     * which callback to call.
     */
    interface ActionListener {

        fun onBackClick()

        fun resetContentSearchResult()

        /**
         * The chapter search listener passes its searchType through as count.
         */
        fun showContentSearchResult(result: ContentSearchResultInterface,
                                    keyword: String?, count: Int = 0)

        fun exitSearchMode()

        val readingData: Observable<BookExtra>?

        fun gotoBookChapter(rangeData: RangeParseAction, chapterUid: Int, showReviewPopup: Boolean?)

        fun gotoBookChapter(index: ChapterIndex, isBookFirstChapter: Boolean)

        fun gotoReviewDetail(review: Review)

        fun showNoteBookMark()

        fun checkCanUseTranslate(): Boolean
    }

    /**
     * In chapter mode, chapter taps and search events go straight to actionListener. In note mode,
     * the edit-mode controls act on the NoteCatalog, and item taps go to onClickNote or to review
     * detail.
     */
    private fun initCatalogView() {
        if (mCatalogView is ChapterCatalog) {
            mCatalogView.setOnChapterClickListener(object : ChapterCatalog.OnChapterClickListener {
                override fun onChapterClickListener(chapterIndex: ChapterIndex,
                                                    isBookFirstChapter: Boolean) {
                    actionListener?.gotoBookChapter(chapterIndex, isBookFirstChapter)
                }
            })
            mCatalogView.setSearchListener(object : ChapterCatalog.OnSearchListener {
                override fun exitSearchMode() {
                    actionListener?.exitSearchMode()
                }

                override fun showContentSearchResult(
                        contentSearchResult: ContentSearchResultInterface,
                        searchKey: String?, searchType: Int) {
                    actionListener?.showContentSearchResult(contentSearchResult, searchKey, searchType)
                }
            })
        } else if (mCatalogView is NoteCatalog) {
            mCatalogView.setActionListener(object : NoteCatalog.ActionListener {

                override fun onClickCancel() {
                    // Cancelling and leaving edit mode have the same effect: edit mode is turned
                    // off.
                    mCatalogView.setEditMode(false)
                }

                override fun onExitEditMode() {
                    mCatalogView.setEditMode(false)
                }

                override fun onCheckAllClick(isCheckedAll: Boolean) {
                    mCatalogView.checkAll(isCheckedAll)
                }

                override fun onShowOnlyBookMark(isShow: Boolean) {
                    mCatalogView.showOnlyBookMark(isShow)
                }

                override fun onCalcNoteCount(size: Int) {
                }
            })
            // A negative index is ignored. In edit mode a tap toggles the item's check box.
            // Otherwise the tap is reported and the note is opened through onClickNote.
            mCatalogView.notesAdapter.onItemQuoteClick = { index, note ->
                if (index < 0) {
                    Unit
                } else if (mCatalogView.mIsInEditMode) {
                    // chapter headers in the note list cannot be checked
                    if (note !is com.tencent.calvaza.noteservice.domain.ChapterIndex) {
                        mCatalogView.toggleCheckItem(index)
                    }
                } else {
                    KVLog.EInkLauncher.Reading_Toolbar_Note_Cell_Touch.report()
                    onClickNote(note)
                    Unit
                }
            }
            // In edit mode a content tap behaves like a quote tap and toggles the check box.
            // Outside edit mode, only a ReviewNote whose type is 1 opens its review detail; every
            // other note falls back to the quote-tap handling.
            mCatalogView.notesAdapter.onItemContentClick = { idx, note ->
                if (mCatalogView.mIsInEditMode) {
                    mCatalogView.notesAdapter.onItemQuoteClick?.invoke(idx, note)
                } else {
                    if (note is ReviewNote && note.type == 1) {
                        KVLog.EInkLauncher.Reading_Toolbar_Note_Cell_Annotation_Detail_Touch.report()
                        BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_idea_detail, "book_id:${note.bookId}&review_id:${note.reviewId}")
                        actionListener?.gotoReviewDetail(note)
                    } else {
                        mCatalogView.notesAdapter.onItemQuoteClick?.invoke(idx, note)
                    }
                }
            }
        }
    }

    /**
     * Runs the translate check first, so the reading page's translate mode is switched before
     * navigation starts. Note kinds other than ReviewNote and BookMarkNote are ignored.
     */
    private fun onClickNote(note: Note) {
        if (note is ReviewNote) {
            checkChangeToTranslate(note, cursor) {
                actionListener?.checkCanUseTranslate() == true
            }
            // Review notes of type 4, and review notes with a null or empty range, open the review
            // detail instead of jumping into the text.
            if (note.type == 4 || Strings.isNullOrEmpty(note.range)) {
                actionListener?.gotoReviewDetail(note)
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_idea_detail, "book_id:${note.bookId}&review_id:${note.reviewId}")
            } else if (note.type == 7) {
                actionListener?.gotoBookChapter(note, note.uid, false)
            } else {
                KVLog.EInkLauncher.Reading_Toolbar_Note_Cell_Annotation_Quotation_Touch.report()
                actionListener?.gotoBookChapter(note, note.uid, true)
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_idea_cell, "book_id:${note.bookId}&review_id:${note.reviewId}")
            }
        } else if (note is BookMarkNote) {
            // Only the reported event differs between type 0 and other bookmark notes. Both then
            // pass the translate check and jump to note.chapterUid without a popup.
            if (note.type == 0) {
                KVLog.EInkLauncher.Reading_Toolbar_Note_Cell_Bookmark_Touch.report()
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_bookmark, "book_id:${note.bookId}&bookmark_id:${note.bookMarkId}")
            } else {
                KVLog.EInkLauncher.Reading_Toolbar_Note_Cell_Underline_Touch.report()
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_underline, "book_id:${note.bookId}&bookmark_id:${note.bookMarkId}")
            }
            checkChangeToTranslate(note, cursor) {
                actionListener?.checkCanUseTranslate() == true
            }
            actionListener?.gotoBookChapter(note, note.chapterUid, false)
        }
    }

    /**
     * Passes the container's initExtra on to the catalog's delayInit.
     */
    override fun initExtra() {
        mCatalogView.delayInit()
    }

    /**
     * Passes the container's renderExtra on to the catalog's initExtra.
     */
    override fun renderExtra() {
        mCatalogView.initExtra()
    }

    /**
     * The search helpers below apply only to a ChapterCatalog. For a NoteCatalog they do nothing,
     * and isInSearchMode returns false.
     */
    fun exitSearchMode() {
        val catalog = if (mCatalogView is ChapterCatalog) mCatalogView else null
        catalog?.toggleSearchMode(false)
    }

    fun mockSearch(keyword: String) {
        val catalog = if (mCatalogView is ChapterCatalog) mCatalogView else null
        catalog?.mockSearch(keyword)
    }

    fun isInSearchMode(): Boolean {
        val catalog = if (mCatalogView is ChapterCatalog) mCatalogView else null
        return catalog?.isInSearchMode() ?: false
    }

    /**
     * Page indexes that VirtualPage marks as virtual count as page 0. An unset value clears the
     * record, and the first real page is recorded. After that, a page at least
     * PAGE_THRESHOLD_TO_RESET_CONTENT_SEARCH away emits an event. Example: with 10 recorded, page
     * 14 does nothing (difference 4), while page 15 (difference 5) leaves search mode and resets
     * the content search result.
     */
    fun turnPage(page: Int) {
        Observable.create<Int> { subscriber ->
            val index = if (VirtualPage.isVirtualViewPage(page)) 0 else page
            when {
                // Each call completes; onNext runs only in the third case. The record is not
                // updated when an event is emitted.
                index == SEARCH_RESULT_PAGE_UNSET -> searchResultPage = SEARCH_RESULT_PAGE_UNSET
                searchResultPage == SEARCH_RESULT_PAGE_UNSET -> searchResultPage = index
                abs(index - searchResultPage) >= PAGE_THRESHOLD_TO_RESET_CONTENT_SEARCH ->
                    subscriber.onNext(index)
            }
            subscriber.onCompleted()
        }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Int>() {
                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    // Only a chapter catalog has search mode. For a note catalog the reset
                    // listener is not called either.
                    override fun onNext(curPage: Int?) {
                        val catalog = if (mCatalogView is ChapterCatalog) mCatalogView else null
                        catalog?.let {
                            it.toggleSearchMode(false)
                            actionListener?.resetContentSearchResult()
                        }
                    }
                })
    }

    /**
     * Each change to VISIBLE calls show() on the catalog again, not just the first one.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            mCatalogView.show()
        }
    }

    /**
     * Moves the catalog to its selected position, then refreshes only its UI.
     */
    override fun setSelection() {
        mCatalogView.setSelection()
        mCatalogView.onlyRefreshUI()
    }

    fun notifyChapterChanged() {
        mCatalogView.notifyDataSetChanged()
    }

    override fun handledTouchEvent(): Int {
        return 1
    }

    /**
     * Returns false for either direction.
     */
    override fun canChildScrollHorizontally(direction: Int): Boolean {
        return false
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
    }

    override fun applySystemWindowInsets19(insets: Rect): Boolean {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }

    @TargetApi(21)
    override fun applySystemWindowInsets21(insets: WindowInsetsCompat): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }

    /**
     * Asks for insets again after a configuration change, so the QMUI helper can recompute padding
     * for the new window.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * Insets are only delivered to attached views, so they are requested again on attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ViewCompat.requestApplyInsets(this)
    }

    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }

    /**
     * Besides passing the cursor to the catalog, a ChapterCatalog also gets the cursor's book id.
     */
    fun setCursor(cursor: WRBookCursor) {
        this.cursor = cursor
        mCatalogView.setCursor(cursor)
        if (mCatalogView is ChapterCatalog) {
            mCatalogView.setBookId(cursor.bookId)
        }
    }

    companion object {
        /**
         * The minimum page distance from the recorded search page that makes turnPage leave search
         * mode.
         */
        private const val PAGE_THRESHOLD_TO_RESET_CONTENT_SEARCH = 5

        // marks that no search result page has been recorded yet
        private const val SEARCH_RESULT_PAGE_UNSET = Int.MIN_VALUE + 30000

        /**
         * Does nothing when cursor is null, when the note carries no translate mode, when the book
         * shows no translation, or when checkCanUseTranslate returns false. Otherwise it may
         * re-parse the note's range for a target mode and ask BookService to switch the book to
         * that display. Example: a BookMarkNote with translateMode "simplified" while the book
         * shows TRADITION_HIDE_TRANSLATE is re-parsed as TRADITION_SHOW_TRANSLATE, and the service
         * is called with showOrHide true.
         */
        fun checkChangeToTranslate(note: RangeParseAction, cursor: WRBookCursor?,
                                   checkCanUseTranslate: () -> Boolean) {
            if (cursor == null) {
                return
            }
            // ReviewNote and BookMarkNote need translation when their translate-mode string is not
            // blank. RangedBestMarkContent needs it when its rangeTranslateMode is not
            // NONE_TRANSLATE. Any other type returns early.
            val needTranslate = if (note is ReviewNote) {
                val translateMode = note.getTranslateMode()
                !translateMode.isNullOrBlank()
            } else if (note is BookMarkNote) {
                val translateMode = note.getTranslateMode()
                !translateMode.isNullOrBlank()
            } else if (note is RangedBestMarkContent) {
                note.rangeTranslateMode != TranslateMode.NONE_TRANSLATE
            } else {
                false
            }
            if (!needTranslate) {
                return
            }

            val showingTranslateMode = TranslateHelper.showingTranslateMode(cursor.book)
            if (showingTranslateMode == TranslateMode.NONE_TRANSLATE) {
                return
            }

            // The callback, the re-parsing and the service call are all inside the try. A failure
            // in any of them is logged with the tag "Catalog" and navigation still goes ahead.
            try {
                if (!checkCanUseTranslate()) {
                    return
                }

                // A. 笔记的原文译文模式与点击跳转时阅读页的译文模式不统一
                // B. 笔记的繁简译模式与阅读页的繁简译模式不统一
                var needChangeTranslate = false
                // showOrHide is passed to BookService: true in the branches that move to a SHOW
                // mode, false in the branch that moves to TRADITION_HIDE_TRANSLATE.
                var showOrHide = true
                when {
                    note is ReviewNote -> {
                        when {
                            // For every note type, a book showing FOREIGN_HIDE_TRANSLATE always
                            // causes a switch, whatever the note's own mode.
                            showingTranslateMode == TranslateMode.FOREIGN_HIDE_TRANSLATE -> {
                                needChangeTranslate = true
                                showOrHide = true
                                note.parseTranslateRange(TranslateMode.FOREIGN_SHOW_TRANSLATE)
                            }
                            // In the ReviewNote branches, the traditional-script cases are chosen
                            // by the note's own rangeTranslateMode and its mode string, not by the
                            // book's showing mode.
                            note.rangeTranslateMode == TranslateMode.TRADITION_HIDE_TRANSLATE && note.getTranslateMode() == "simplified" -> {
                                needChangeTranslate = true
                                showOrHide = true
                                note.parseTranslateRange(TranslateMode.TRADITION_SHOW_TRANSLATE)
                            }
                            note.rangeTranslateMode == TranslateMode.TRADITION_SHOW_TRANSLATE && note.getTranslateMode() == "traditional" -> {
                                needChangeTranslate = true
                                showOrHide = false
                                note.parseTranslateRange(TranslateMode.TRADITION_HIDE_TRANSLATE)
                            }
                        }
                    }
                    note is BookMarkNote -> {
                        when {
                            showingTranslateMode == TranslateMode.FOREIGN_HIDE_TRANSLATE -> {
                                needChangeTranslate = true
                                showOrHide = true
                                note.parseTranslateRange(TranslateMode.FOREIGN_SHOW_TRANSLATE)
                            }
                            // In the BookMarkNote branches, the traditional-script cases compare
                            // the book's showing mode with the note's translateMode string.
                            showingTranslateMode == TranslateMode.TRADITION_HIDE_TRANSLATE && note.translateMode == "simplified" -> {
                                needChangeTranslate = true
                                showOrHide = true
                                note.parseTranslateRange(TranslateMode.TRADITION_SHOW_TRANSLATE)
                            }
                            showingTranslateMode == TranslateMode.TRADITION_SHOW_TRANSLATE && note.translateMode == "traditional" -> {
                                needChangeTranslate = true
                                showOrHide = false
                                note.parseTranslateRange(TranslateMode.TRADITION_HIDE_TRANSLATE)
                            }
                        }
                    }
                    note is RangedBestMarkContent -> {
                        when {
                            showingTranslateMode == TranslateMode.FOREIGN_HIDE_TRANSLATE -> {
                                needChangeTranslate = true
                                showOrHide = true
                                note.parseTranslateRange(TranslateMode.FOREIGN_SHOW_TRANSLATE)
                            }
                            // For RangedBestMarkContent, both the book's showing mode and the
                            // note's rangeTranslateMode must match, and the note is re-parsed with
                            // its current traditional-script mode.
                            showingTranslateMode == TranslateMode.TRADITION_HIDE_TRANSLATE && note.rangeTranslateMode == TranslateMode.TRADITION_SHOW_TRANSLATE -> {
                                needChangeTranslate = true
                                showOrHide = true
                                note.parseTranslateRange(TranslateMode.TRADITION_SHOW_TRANSLATE)
                            }
                            showingTranslateMode == TranslateMode.TRADITION_SHOW_TRANSLATE && note.rangeTranslateMode == TranslateMode.TRADITION_HIDE_TRANSLATE -> {
                                needChangeTranslate = true
                                showOrHide = false
                                note.parseTranslateRange(TranslateMode.TRADITION_HIDE_TRANSLATE)
                            }
                        }
                    }
                }
                // If no branch matched, nothing is sent to BookService, even though the note's
                // range may not have been re-parsed.
                if (needChangeTranslate) {
                    WRKotlinService.of(BookService::class.java).transToTranslateMode(cursor.book, showOrHide, showingTranslateMode)
                }
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, "Catalog", "checkChangeToTranslate failed", e)
            }
        }
    }
}
