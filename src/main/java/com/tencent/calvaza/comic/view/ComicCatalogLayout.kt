/*
 * Hosts the comic chapter catalog in a single-page pager, with a progress bar placed above the
 * chapter list. On inflate the progress bar is laid out and given an id. It is then added to the
 * chapter group, which anchors its list below that id, and the pager adapter attaches the group.
 * Cursor, selection, theme, data-change and deferred-init calls go to the chapter group and the
 * progress bar. Top and right padding follow window insets unless isForStoryDetail is set; then
 * the view uses fitsSystemWindows instead.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import com.qmuiteam.qmui.util.i
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.b_2
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.catalog.BaseBookChapterHeaderView
import com.tencent.calvaza.reader.container.catalog.BookProgressBar
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.container.themeview.ThemeFrameLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ComicCatalogLayout  @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ThemeFrameLayout(context, attrs, defStyleAttr), ThemeViewInf, CatalogContainer, b_2 {

    private val mViewPager: WRViewPager by bindView(R.id.reader_catalog_pager)

    private val mProgress by lazy {
        BookProgressBar(context)
    }

    private val mChapterViewGroup by lazy {
        ComicChapterCatalog(context)
    }

    /**
     * The setter acts only on a real change. Turning it on asks the system to re-apply insets to
     * this view. Turning it off re-runs the manual padding path, but fitsSystemWindows is not
     * reset here.
     */
    var isForStoryDetail: Boolean = false
    set(value) {
        if (field != value) {
            field = value
            if(value) {
                fitsSystemWindows = true
                ViewCompat.requestApplyInsets(this)
            } else {
                notifyInsetMaybeChanged()
            }
        }
    }

    /**
     * Must run before initChapterViewGroup, since that uses the id assigned here as the list's top
     * anchor.
     */
    private fun initBookProgressBar() {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val searchBarHeight = resources.getDimensionPixelOffset(R.dimen.comic_reader_search_bar_height)
        val offset = resources.getDimensionPixelSize(R.dimen.comic_reader_progress_top_offset)
        // Places the bar below the search bar plus a further offset; for example, 48 px and 8 px
        // give a top margin of 56 px.
        layoutParams.topMargin = searchBarHeight + offset
        mProgress.setLayoutParams(layoutParams)
        mProgress.id = p.a()
        mProgress.setListener(object : BaseBookChapterHeaderView.Listener {
            // Logs which jump was chosen, then scrolls the chapter list to its last chapter when
            // srcToLast is true, or to its first.
            override fun scrollToBottomOrTop(srcToLast: Boolean) {
                if (srcToLast) {
                    OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_Catalogue_SkipToLastChapter)
                } else {
                    OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_ToolBar_Catalogue_SkipToFirstChapter)
                }
                mChapterViewGroup.scrollToBottomOrTop(srcToLast)
            }
        })
    }

    private fun initChapterViewGroup() {
        mChapterViewGroup.addView(mProgress)
        mChapterViewGroup.setListViewTopAnchor(mProgress.id)
    }

    /**
     * Has exactly one page, which is always the shared chapter group, so destroy and instantiate
     * add and remove the same view instance.
     */
    private val mContentAdapter = object : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return 1
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            container.addView(mChapterViewGroup, params)
            return mChapterViewGroup
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initBookProgressBar()
        initChapterViewGroup()
        // toggleDividerWithInset receives !hasSticky: true while no chapter header is stuck at the
        // top, and false once one is.
        mChapterViewGroup.setOnHeaderStickListener { hasSticky -> mProgress.toggleDividerWithInset(true, !hasSticky) }
        // The adapter is set only after both init steps, so the group it attaches already contains
        // the progress bar.
        mViewPager.adapter = mContentAdapter
        mViewPager.currentItem = 0
    }

    override fun renderExtra() {
        mProgress.renderProgress()
    }

    /**
     * Deferred setup of both children, kept out of inflation.
     */
    override fun initExtra() {
        mChapterViewGroup.delayInit()
        mProgress.delayInit()
    }

    override fun setSelection() {
        mChapterViewGroup.setSelection()
    }

    fun notifyChapterChanged() {
        mChapterViewGroup.notifyDataSetChanged()
    }

    fun setCursor(cursor: ComicReaderCursor) {
        mChapterViewGroup.setCursor(cursor)
        mProgress.setCursor(cursor)
    }

    override fun updateTheme(themeId: Int) {
        mChapterViewGroup.updateTheme(themeId)
        p.b(this, ThemeManager.getInstance().getColorInTheme(themeId, 1))
    }

    override fun getThemeViewId(): Int {
        return com.tencent.calvaza.ui.R.id.reader_empty_theme
    }

    /**
     * The catalog never reports horizontal scrolling to the container, whatever the direction.
     */
    override fun canChildScrollHorizontally(direction: Int): Boolean {
        return false
    }

    override fun handledTouchEvent(): Int {
        return 1
    }

    fun setChapterItemClick(listener: ComicChapterCatalog.OnChapterClickListener) {
        mChapterViewGroup.setChapterItemClick(listener)
    }

    private var actionListener : ActionListener? = null

    /** The listener of the catalog's book-detail and progress actions. */
    fun setActionListener(listener: ActionListener?) {
        actionListener = listener
    }
    /**
     * Keeps the left and bottom padding and replaces the top and right padding. It is skipped when
     * isForStoryDetail is set, and always returns true.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        if(! isForStoryDetail) {
            setPadding(paddingLeft, i.f(this),i.e(this), paddingBottom)
        }
        return true
    }

    /**
     * Reapplies padding on attach, since insets may differ from those present at inflate time.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    interface ActionListener {
        fun onBeforeProgressDialogShow()
        fun bookDetailFragment()
    }
}
