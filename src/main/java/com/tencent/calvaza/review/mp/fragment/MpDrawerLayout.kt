/*
 * Builds a side drawer holding a view pager whose pages are a chapter list and, when a feature
 * flag is on, a notes list, with a tab strip bound to the pager. The adapter creates pages lazily
 * and keeps references to them, so the book, review and current review id setters can forward
 * values to live pages. Values set before a page exists are replayed when that page is created.
 * The adapter also tracks the shown page to send select and unselect calls, and note clicks go to
 * the ActionListener before the drawer hides.
 */
package com.tencent.calvaza.review.mp.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.viewpager.widget.ViewPager

import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIPagerAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.mp.FeatureAllowReadMode
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.reader.container.catalog.CatalogContainer
import com.tencent.calvaza.reader.container.catalog.NoteCatalog
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.DrawerLayout
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import d.c.b.a.m

import moai.feature.Features

import rx.Observable
import rx.Subscriber
import rx.Subscription

class MpDrawerLayout(
    context: Context,
    val listener: ActionListener,
    val imageFetcher: ImageFetcher
) : DrawerLayout(context, 5), CatalogContainer {

    private lateinit var mViewPager: WRViewPager
    private lateinit var mTabContainer: FrameLayout
    private lateinit var mTabSegment: QMUITabSegment

    var chapterView: MpChapterView? = null

    private var noteView: MpNoteView? = null

    private var currentPagerView: MpDrawerPagerView? = null

    /**
     * Updated on every pager scroll; true only while page 0 sits exactly at offset 0.
     */
    private var viewPagerScrolledToLeftEdge = false

    /**
     * Returns false only for a non-negative direction while the pager rests on its first page,
     * e.g. direction 1 at page 0 with 0 pixel offset gives false, while direction -1 always gives
     * true.
     */
    override fun canChildScrollHorizontally(direction: Int): Boolean {
        return if (direction < 0 || !viewPagerScrolledToLeftEdge) {
            true
        } else {
            false
        }
    }

    var book: Book? = null
        set(value) {
            // Null and repeated values are ignored, so the note page never receives a null book or
            // a redundant update.
            if (field != value && value != null) {
                field = value
                noteView?.mBook = value
            }
        }

    var currentReviewId: String? = null
        set(value) {
            // The field always takes the value, even null, but only a non-null id reaches the
            // chapter page.
            field = value
            if (value != null) {
                chapterView?.currentReviewId = value
            }
        }

    var review: ReviewWithExtra? = null
        set(value) {
            field = value
            if (value != null) {
                chapterView?.headerView?.renderMpInfo(value, value.mpInfo)
            }
        }

    init {
        // The three lateinit views are assigned here, so they must not be read before construction
        // finishes.
        LayoutInflater.from(context).inflate(R.layout.mp_drawer_content, contentContainer)
        mViewPager = contentContainer.findViewById(R.id.view_pager)
        mTabContainer = contentContainer.findViewById(R.id.tab_container)
        mTabSegment = contentContainer.findViewById(R.id.tab_segment)

        mViewPager.adapter = object : QMUIPagerAdapter() {
            // Gives 2 pages when the feature flag is on and 1 otherwise, in which case only the
            // chapter page at position 0 is built.
            override fun getCount() =
                2 - if (Features.get<Boolean>(FeatureAllowReadMode::class.java)) 0 else 1

            @SuppressLint("CommitTransaction")
            override fun populate(container: ViewGroup, item: Any, position: Int) {
                container.addView(item as View)
            }

            override fun getPageTitle(position: Int) =
                when (position) {
                    0 -> "目录"
                    else -> "笔记"
                }

            // Called repeatedly by the pager with the shown page; select and unselect calls fire
            // only on the first call or when the page object changes. The cast requires every page
            // to be an MpDrawerPagerView.
            override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
                when {
                    currentPagerView === null -> {
                        currentPagerView = obj as MpDrawerPagerView
                        currentPagerView?.onSelected()
                    }
                    currentPagerView != obj -> {
                        currentPagerView?.onUnSelected()
                        currentPagerView = obj as MpDrawerPagerView
                        currentPagerView?.onSelected()
                    }
                }
            }

            @SuppressLint("CommitTransaction")
            override fun destroy(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }

            override fun hydrate(container: ViewGroup, position: Int): Any {
                return when (position) {
                    // Stores the new page and replays any review and id that were set on the
                    // drawer before this page existed.
                    0 -> MpChapterView(context, listener, imageFetcher).apply {
                        chapterView = this
                        this@MpDrawerLayout.review?.let { headerView.renderMpInfo(it, it.mpInfo) }
                        this@MpDrawerLayout.currentReviewId?.let { currentReviewId = it }
                    }
                    else -> MpNoteView(context, listener, object : NoteCatalog.ActionListener {
                        override fun onCalcNoteCount(count: Int) {}
                        // Exit and cancel both undo what onClickAction does: edit mode off, tab
                        // strip shown, swiping back on.
                        override fun onExitEditMode() {
                            noteView?.setEditMode(false)
                            mTabContainer.visibility = View.VISIBLE
                            mViewPager.swipeable = true
                        }

                        override fun onClickAction() {
                            OsslogCollect.logReaderCatalog("Reader_Catalog_Note_Export")
                            noteView?.setEditMode(true)
                            noteView?.checkAll(true)
                            // In edit mode the tab strip is hidden and swiping is disabled, so the
                            // user cannot leave the note page mid-selection.
                            mTabContainer.visibility = View.GONE
                            mViewPager.swipeable = false
                        }

                        override fun onClickCancel() {
                            noteView?.setEditMode(false)
                            mTabContainer.visibility = View.VISIBLE
                            mViewPager.swipeable = true
                        }

                        override fun onShowOnlyBookMark(isShow: Boolean) {
                            OsslogCollect.logReport(OsslogDefine.MyNotes.Notebook_Only_BookMark)
                            noteView?.showOnlyBookMark()
                        }

                        override fun onCheckAllClick(checkAll: Boolean) {
                            noteView?.checkAll(checkAll)
                        }
                    }, imageFetcher).apply {
                        noteView = this
                        // Replays a book set on the drawer before this page was created.
                        this@MpDrawerLayout.book?.let { mBook = it }
                        mCatalogListView.setOnItemClickListener { _, _, position, _ ->
                            val realPosition = position - mCatalogListView.headerViewsCount
                            val item = if (realPosition >= 0) notesAdapter.getItem(realPosition) else return@setOnItemClickListener
                            when {
                                // The edit-mode check comes first, so no navigation happens while
                                // selecting; chapter index rows cannot be checked.
                                mIsInEditMode -> when (item) {
                                    is ChapterIndex -> return@setOnItemClickListener
                                    else -> toggleCheckItem(realPosition)
                                }
                                item is ReviewNote -> {
                                    OsslogCollect.logReaderCatalog("Reader_Catalog_Note_ReviewDetail")
                                    // Type 4 notes, or notes whose range passes m.a, open review
                                    // detail; the cast assumes such a ReviewNote is also a Review.
                                    // Other review notes open the chapter, keeping position unless
                                    // the type is 7.
                                    if (item.type == 4 || m.a(item.range)) {
                                        listener.gotoReviewDetail(item as Review)
                                    } else {
                                        listener.gotoBookChapter(item, item.type != 7)
                                    }
                                }
                                item is BookMarkNote -> {
                                    if (item.type == 1) {
                                        OsslogCollect.logReaderCatalog("Reader_Catalog_Note_Reading")
                                    } else {
                                        OsslogCollect.logReaderCatalog("Reader_Catalog_Note_BookMark")
                                    }
                                    // Bookmark notes always open the chapter without keeping
                                    // position; only the log event depends on type 1.
                                    listener.gotoBookChapter(item, false)
                                }
                            }
                            // Runs after every click that did not return early above, including
                            // item types matched by no branch.
                            this@MpDrawerLayout.hide()
                        }
                    }
                }
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // Each page object is its own view, so identity comparison is enough.
                return view === obj
            }
        }.also {
            mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    viewPagerScrolledToLeftEdge = position == 0 && positionOffsetPixels == 0
                }
            })
            mTabSegment.setupWithViewPager(mViewPager, true)
        }
    }

    /**
     * The catalog counts as open whenever the drawer is on screen.
     */
    override fun isCatalogOpen() = isDrawerOnScreen

    override fun show() {
        super.show()
        OsslogCollect.logReport(OsslogDefine.OfficialArticle.MP_Table_Show)
        // Sends onSelected to the note page if it exists, whatever page is currently shown.
        noteView?.onSelected()
    }

    fun onPause() {
        // Clearing the tracked page makes the next setPrimaryItem take its first branch and call
        // onSelected again.
        currentPagerView?.onUnSelected()
        currentPagerView = null
    }

    /**
     * Supplied by the host and passed to both pages; this class itself only calls the note
     * navigation methods.
     */
    interface ActionListener {
        fun onClickChapter(chapter: MpChapter)

        fun onGotoBookDetailFragment()
        fun getLoadChapterObs(sync: Boolean): Observable<List<MpChapter>>
        fun getLoadMoreChapterObs(): Observable<List<MpChapter>>
        fun getLoadNoteObs(): Observable<List<Note>>
        fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>): Subscription
        fun hide()

        fun gotoReviewDetail(review: Review)
        fun gotoBookChapter(rangeNote: RangeNote, keepPosition: Boolean?)
        fun removeNote(note: Note)
    }
}
