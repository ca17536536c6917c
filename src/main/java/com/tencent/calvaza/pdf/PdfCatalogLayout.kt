/*
 * Builds the catalog panel of a PDF reader as a vertical layout: a one-page view pager that shows
 * a chapter catalog, above a bottom bar with a back button. The constructor creates the catalog,
 * gives it the bottom bar, and puts it in the pager through a one-item adapter. Later setters pass
 * the action handler, PDF info and chapter-click listener down to that same catalog. Back clicks,
 * visibility changes and page jumps are reported through the ActionListener given to
 * setActionListener. Insets are requested again on attach and on configuration change, and side
 * padding follows the notch safe area.
 */
package com.tencent.calvaza.pdf

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager.widget.PagerAdapter
import com.google.common.collect.Lists
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.tencent.qbar.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.noteservice.actioin.RangeParseAction
import com.tencent.calvaza.pdf.fragment.PdfInfo
import com.tencent.calvaza.pdf.view.PdfChapterCatalog
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import org.jetbrains.anko.dimen
import org.jetbrains.anko.matchParent
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import kotlin.math.abs

class PdfCatalogLayout (context: Context):
    _QMUILinearLayout(context), CatalogContainer, IWindowInsetLayout {
    private val mViewPager by lazy { WRViewPager(context) }
    val mBottomBar by lazy {
        BottomBar(context)
    }
    /**
     * Holds tab type constants; init adds TYPE_CHAPTER alone, so the size is 1 and
     * handledTouchEvent compares currentItem with index 0.
     */
    private val mTabList = Lists.newArrayList<Int>()
    // -2147453648 marks "no search result page yet"
    @Volatile
    private var searchResultPage = -2147453648
    private var pdfChapterCatalog: PdfChapterCatalog

    private var mActionListener: ActionListener? = null
    private var mPdfInfo: PdfInfo? = null
    private val mContentAdapter: PagerAdapter
    private var mBook: Book? = null
    /**
     * Read by canChildScrollHorizontally; while false, that method reports the panel as scrollable
     * in both directions.
     */
    private var mViewPagerScrolledToLeftEdge = false
    private var mIsExtraInited = false
    /**
     * Each assignment is also pushed to the chapter catalog, so actions started from the chapter
     * list reach the same delegate as this layout.
     */
    var mActionHandler: PdfActionDelegate? = null
        set(value) {
            field = value
            pdfChapterCatalog!!.mActionHandler = value
        }

    /**
     * getQuoteBestMarkId, exitSearchMode and onCategoryVisibilityChange have default bodies, so
     * implementers only have to supply the other four.
     */
    interface ActionListener {
        fun bookDetailFragment()
        fun gotoBookChapter(rangeData : RangeParseAction, chapterUid: Int, showReviewPopup: Boolean?)

        fun resetContentSearchResult()

        fun onBackClick()

        fun getQuoteBestMarkId(): String?{
            return null
        }

        fun gotoReviewDetail(review: Review)

        fun exitSearchMode() {}

        fun onCategoryVisibilityChange(isShow: Boolean) {}
    }
    /**
     * Returned by handledTouchEvent when the pager is not on the last tab; the code here only ever
     * sets it to 0.
     */
    private var hasHandledTouchEvent =0
    init {
        orientation = VERTICAL

        fitsSystemWindows = true
        mBottomBar.addButton(BottomBarButton
                .generateBackButton(context) { mActionListener?.onBackClick() },
                BottomBar.BottomBarButtonPosition.Left)

        // The catalog must exist before the adapter and the mActionHandler setter use it; it
        // shares the bottom bar created above.
        pdfChapterCatalog = PdfChapterCatalog(context)
        pdfChapterCatalog.setBottomBar(mBottomBar)

        mTabList.add(TYPE_CHAPTER)


        // getCount is 1 and instantiateItem returns the catalog view itself, so the identity check
        // in isViewFromObject matches it.
        mContentAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView((obj as View))
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = (pdfChapterCatalog!!)
                container.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                return view
            }

            override fun getCount(): Int {
                return 1
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }
        }

        mViewPager.apply {
            // A height weight of 1 lets the pager take all the space the bottom bar leaves in this
            // vertical layout.
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                weight = 1f
            }
            this@PdfCatalogLayout.addView(this)
            adapter = mContentAdapter
            currentItem = 0
        }

        mBottomBar.apply {
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                // This sets the minimum height of the whole layout, not the bar, to the bottom bar
                // height.
                this@PdfCatalogLayout.minimumHeight = this@PdfCatalogLayout.dimen(R.dimen.bottombar_height)
                gravity = Gravity.BOTTOM
            }
            this@PdfCatalogLayout.addView(this)
        }
        // Keeps the padding, so the notch padding from notifyInsetMaybeChanged survives setting
        // the background.
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Pads left and right by the notch safe insets and clears top and bottom padding; it returns
     * true every time.
     */
    fun notifyInsetMaybeChanged(): Boolean {
        setPadding(
                QMUINotchHelper.getSafeInsetLeft(this),
                0,
                QMUINotchHelper.getSafeInsetRight(this),
                0
        )
        return true
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applySystemWindowInsets21(insets: WindowInsetsCompat): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }

    override fun applySystemWindowInsets19(insets: Rect): Boolean {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }

    /**
     * Asks for the search result to be reset when the reader moves far from the first page it
     * recorded; the work runs and is observed on the main thread, and errors are ignored.
     */
    fun turnPage(page: Int) {
        Observable.create<Int> { subscriber ->
            var curPage = page
            // Virtual view pages count as page 0.
            if (VirtualPage.isVirtualViewPage(curPage)) {
                curPage = 0
            }
            // The marker value clears the stored page. With no page stored, the first real page is
            // kept. After that, with page 10 stored, page 14 (distance 4) does nothing and page 15
            // (distance 5) sends a value. The stored page is not moved, so each later far page
            // sends again.
            if (curPage == -2147453648) {
                searchResultPage = -2147453648
            } else if (searchResultPage == -2147453648) {
                searchResultPage = curPage
            } else if (abs(curPage - searchResultPage) >= 5) {
                subscriber.onNext(curPage)
            }
            subscriber.onCompleted()
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Int>() {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    // The page value is not used; any value sent means "reset".
                    override fun onNext(curPage: Int?) {
                        mActionListener?.resetContentSearchResult()
                    }
                })
    }

    private var mInSearchMode = false

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    fun setPdfInfo(pdfInfo: PdfInfo?) {
        mPdfInfo = pdfInfo
        // A null argument is stored as null here, but the catalog gets a new empty PdfInfo
        // instead.
        pdfChapterCatalog?.setPdfInfo(pdfInfo ?: PdfInfo())
    }



    /**
     * 目录面板的 VisibilityChange
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Runs after super, so listeners see the new state; INVISIBLE and GONE both report false.
        mActionListener?.onCategoryVisibilityChange(visibility == View.VISIBLE)
    }

    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }

    fun setChapterItemClick(listener: PdfChapterCatalog.OnChapterClickListener) {
        pdfChapterCatalog?.onChapterClickListener = listener
    }

    override fun initExtra() {
        // delayInit runs before initExtra.
        pdfChapterCatalog?.delayInit()
        pdfChapterCatalog?.initExtra()
    }

    override fun setSelection() {
        pdfChapterCatalog?.setSelection(false)
    }

    override fun renderExtra() {
    }

    override fun canChildScrollHorizontally(direction: Int): Boolean {
        // Scrolling toward negative directions is always allowed; positive directions depend on
        // the left-edge flag.
        return direction < 0 || !mViewPagerScrolledToLeftEdge
    }

    override fun handledTouchEvent(): Int {
        // With the single tab, the last index is 0, so while the pager stays on item 0 this
        // returns 1.
        return if (mViewPager.currentItem != mTabList.size - 1) hasHandledTouchEvent else 1
    }

    fun canDrag(x: Int, y: Int): Boolean {
        // The catalog decides whether a point can start a drag.
        return pdfChapterCatalog?.canDrag(x,y) ?: false
    }



    enum class STATE {
        CHAPTER,
        NOTE,
        BEST_MARK
    }

    companion object {
        private const val TYPE_CHAPTER = 0
        private const val TYPE_NOTE = 1
        private const val TYPE_BEST_MARK = 2
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for the insets to be sent again, so the safe-area padding is redone after attach
        // and after a rotation.
        ViewCompat.requestApplyInsets(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ViewCompat.requestApplyInsets(this)
    }

    fun notifyChapterChanged() {
        val notifyCatalog = pdfChapterCatalog
        // Refreshes the chapter list of the catalog.
        notifyCatalog.notifyDataSetChanged()
    }

}
