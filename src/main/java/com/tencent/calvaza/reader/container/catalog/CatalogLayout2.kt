/*
 * E-ink catalog view made of a one-page view pager holding the chapter list and a bottom bar whose
 * paging buttons scroll that list. A progress header sits inside the chapter group, above the
 * list. Chapter clicks go to actionListener, and scroll-end events update the header's scroll
 * button. Callers set the cursor, then initExtra and renderExtra fill the list and progress;
 * renderExtra loads reading data in the background and renders on the main thread. Padding updates
 * in notifyInsetMaybeChanged are skipped in story-detail mode, which turns on fitsSystemWindows
 * instead.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.i
import com.qmuiteam.qmui.widget.b_2
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * 适用于电纸书的目录页
 *
 */
class CatalogLayout2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : _WRFrameLayout(context, attrs, defStyleAttr), CatalogContainer, b_2 {

    /**
     * Lazy views, first created in init in this order: progress bar, chapter group, pager, bottom
     * bar.
     */
    private val mViewPager: WRViewPager by lazy { WRViewPager(context) }
    private val mProgress: BookProgressBar by lazy { BookProgressBar(context) }
    private val mChapterViewGroup: ChapterCatalog by lazy {
        ChapterCatalog(context)
    }
    private val mBottomBar: BottomBar by lazy { BottomBar(context) }

    /**
     * Holds one page: the chapter catalog is added when the pager instantiates it and removed on
     * destroy. The identity check in isViewFromObject holds because instantiateItem returns that
     * same view.
     */
    private val mContentAdapter = object : PagerAdapter() {

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 === arg1
        }

        override fun getCount(): Int {
            return 1
        }

        override fun destroyItem(container: ViewGroup, position: Int, _object: Any) {
            container.removeView(_object as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(mChapterViewGroup, params)
            return mChapterViewGroup
        }
    }

    private var isForStoryDetail = false
    fun isForStoryDetail(): Boolean = isForStoryDetail
    /**
     * Acts only on a change. Entering story mode turns on fitsSystemWindows and requests insets
     * again; leaving it re-applies padding.
     */
    fun setForStoryDetail(forStoryDetail: Boolean) {
        if (isForStoryDetail != forStoryDetail) {
            isForStoryDetail = forStoryDetail
            if (isForStoryDetail) {
                fitsSystemWindows = true
                ViewCompat.requestApplyInsets(this)
            } else {
                notifyInsetMaybeChanged()
            }
        }
    }

    init {
        // Must run before initChapterViewGroup, which reads mProgress.id; that id is only
        // generated in initBookProgressBar.
        initBookProgressBar()
        initChapterViewGroup()

        val viewPager = mViewPager
        val viewPagerLayoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // Bottom margin equals the bottom bar height, so the pager ends where the bar begins.
        viewPagerLayoutParams.bottomMargin = context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bottombar_height)
        viewPager.layoutParams = viewPagerLayoutParams
        addView(viewPager)
        mViewPager.adapter = mContentAdapter
        mViewPager.currentItem = 0


        val bottomBar = mBottomBar
        val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.bottombar_height))
        layoutParams.gravity = Gravity.BOTTOM
        bottomBar.layoutParams = layoutParams
        addView(bottomBar)

        // Binds the bar's paging buttons to the catalog's recycler view; the first handler passes
        // false to scrollPage and the second passes true.
        mBottomBar.addPagingButtonToScrollView(mChapterViewGroup.getRecyclerView(), {
            mChapterViewGroup.scrollPage(false)
        }, {
            mChapterViewGroup.scrollPage(true)
        })

        onlyShowLeftDivider(0, 0, context.resources.getDimensionPixelSize(R.dimen.list_divider_height),
                ContextCompat.getColor(context, R.color.black));

        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    private fun initBookProgressBar() {
        val layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        // Top margin is the search bar height plus the progress top offset.
        layoutParams.topMargin = context.resources.getDimensionPixelOffset(com.tencent.calvaza.eink.R.dimen.comic_reader_search_bar_height) +
                context.resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.comic_reader_progress_top_offset)
        mProgress.layoutParams = layoutParams
        // A generated id is needed because the list anchors its top to this view by id.
        mProgress.id = QMUIViewHelper.generateViewId()

        mProgress.setListener(object : BaseBookChapterHeaderView.Listener {
            // isTopScroll is not passed on; the catalog itself chooses between bottom, top and
            // current.
            override fun scrollToBottomOrTop(isTopScroll: Boolean) {
                mChapterViewGroup.scrollToBottomOrTopOrCurrent()
            }
        })

        mChapterViewGroup.onChapterClickListener = (object : ChapterCatalog.OnChapterClickListener {
            override fun onChapterClickListener(chapterIndex: ChapterIndex, animated: Boolean) {
                // With no actionListener set, the click is dropped.
                actionListener?.gotoBookChapter(chapterIndex, animated)
            }

            override fun onScrollEnd(clickType: ChapterCatalog.ClickScrollType) {
                mProgress.renderScrollButton(clickType)
            }
        })
    }

    private fun initChapterViewGroup() {
        mChapterViewGroup.addView(mProgress)
        mChapterViewGroup.setListViewTopAnchor(mProgress.id)
    }

    override fun initExtra() {
        // Both views defer their setup to this call.
        mChapterViewGroup.delayInit()
        mProgress.delayInit()
    }

    override fun renderExtra() {
        // Renders once without data, then again when the BookExtra arrives.
        mProgress.renderProgress()
        // Nothing loads if the listener or its readingData is null; failures are only logged.
        val obs: Observable<BookExtra>? = actionListener?.readingData
        obs?.subscribeOn(WRSchedulers.background())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    mProgress.renderProgress(it)
                }, {
                    WRLog.log(Log.ERROR, TAG, "renderProgress failed", it)
                })
    }

    fun setCursor(cursor: WRBookCursor) {
        mChapterViewGroup.setCursor(cursor)
        mProgress.setCursor(cursor)
    }

    fun notifyChapterChanged() {
        mChapterViewGroup.notifyDataSetChanged()
    }

    override fun setSelection() {
        mChapterViewGroup.setSelection()
    }

    override fun handledTouchEvent(): Int = 1

    /**
     * Reports no horizontal scrolling in either direction.
     */
    override fun canChildScrollHorizontally(direction: Int): Boolean = false

    override fun notifyInsetMaybeChanged(): Boolean {
        if (!isForStoryDetail) {
            // Keeps the left and bottom padding and replaces the top and right with values from
            // i.f and i.e; it returns true even when skipped.
            setPadding(paddingLeft, i.f(this), i.e(this), paddingBottom)
        }
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-applied on attach, so the padding is set once the view is in a window.
        notifyInsetMaybeChanged()
    }

    /**
     * Set by the owner; every use is null-safe, so events are ignored while it is unset.
     */
    var actionListener: ActionListener? = null

    interface ActionListener {
        val readingData: Observable<BookExtra>?
        fun gotoBookChapter(chapterIndex: ChapterIndex, smoothScroll: Boolean)
    }

    companion object {
        private const val TAG = "CatalogLayout2"
    }
}
