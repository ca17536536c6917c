/*
 * Flattens one header view and up to three content sections (reviews, official-account articles,
 * recommended books) into a single RecyclerView position space. setData rebuilds the sections and
 * their position maps, then asks for a full refresh. acceptLoadMoreData first snapshots the
 * current sections and maps. It then replaces one section's data, rebuilds the maps and lets
 * DiffUtil compare the snapshot with the new state. getItemViewType, getItem and onBindViewHolder
 * resolve each adapter position through two SparseArrays, so the maps must be rebuilt after every
 * change to mSections and before any notify call.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.core.util.forEach
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.qmuiteam.qmui.c.DisplayHelper
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.model.domain.BookReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.view.item.ReviewLocation
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_Change_BookRecommend
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_Click_Comments
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_Click_MPArticles
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_More_Comments
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_More_Lectures
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_More_MPArticles
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_Show_Comments
import com.tencent.calvaza.util.log.osslog.OsslogDefine.BookAndDetailClick.BookDetail_Show_MPArticles
import rx.subscriptions.CompositeSubscription

class BookDetailAdapter(private val mContext: Context, private val mHeaderView: View, private val mListener: Listener) : RecyclerView.Adapter<ViewHolder>() {
    private val mCompositeSubscription: CompositeSubscription
    private val mImageFetcher: ImageFetcher
    /**
     * The mOld* fields hold a snapshot taken by backupOldData, used only as the "before" side of
     * the diff. The other maps describe what is shown now.
     */
    private val mOldPosToSectionIndex: SparseArray<Int>
    private val mOldPosToSectionInnerIndex: SparseArray<Int>
    private val mOldSections: MutableList<Section>
    private val mPosToSectionIndex: SparseArray<Int>
    private val mPosToSectionInnerIndex: SparseArray<Int>
    private val mSections: MutableList<Section>
    /**
     * One lazily built config is shared by the review and article item views, so both render with
     * the book-detail review location.
     */
    private val uiconfig: ReviewUIConfig by lazy {
        object : ReviewUIConfig {
            override fun getReviewLocation(): ReviewLocation {
                return ReviewLocation.REVIEW_BOOK_DETAIL
            }
        }
    }

    /**
     * loadMore receives the listType of the section whose footer was tapped, not a view type.
     */
    interface Listener : BookDetailReviewItemView.ActionListener {
        fun gotoLecture(review: Review)
        fun loadMore(listType: Int)
        fun onClickBook(bookReview: BookReview)
    }

    init {
        this.mCompositeSubscription = CompositeSubscription()
        this.mImageFetcher = ImageFetcher(this.mContext)
        this.mSections = ArrayList()
        this.mPosToSectionIndex = SparseArray()
        this.mPosToSectionInnerIndex = SparseArray()
        this.mOldSections = ArrayList()
        this.mOldPosToSectionIndex = SparseArray()
        this.mOldPosToSectionInnerIndex = SparseArray()
    }

    /**
     * Always does a full notifyDataSetChanged without diffing, and leaves the old snapshots
     * untouched.
     */
    fun setData(bookLightReadList: BookLightReadList) {
        buildSections(bookLightReadList)
        buildPosMap(this.mSections, this.mPosToSectionIndex, this.mPosToSectionInnerIndex)
        notifyDataSetChanged()
    }

    private fun buildSections(bookLightReadList: BookLightReadList) {
        this.mSections.clear()
        // The order of this list is the display order. Its footer flags come from the same sources
        // that updateSectionData uses later: hasMore for type 2, mpArticleReload for 5 and
        // similarReload for 4.
        val sectionList = listOf(Section(2, "精彩点评", ITEM_TYPE_REVIEW_RECOMMEND, "展开更多点评", bookLightReadList.listTypeHasMore(2)), Section(5, "公众号文章", ITEM_TYPE_MP_ARTICLE, "换一批", bookLightReadList.mpArticleReload), BookSection(4, "书籍推荐", ITEM_TYPE_BOOK, "换一批", bookLightReadList.similarReload))
        for (section in sectionList) {
            val dataList = bookLightReadList.getUIList(section.listType)
            // A section with no data is left out entirely. updateSectionData then cannot find its
            // listType, so a later load-more cannot bring it back until setData runs again.
            if (dataList.isNotEmpty()) {
                section.data.addAll(dataList)
                this.mSections.add(section)
            }
        }
    }

    /**
     * Assigns consecutive positions in section order. Example: a header plus sections with
     * itemCount 3 and 2 gives 0→(-1,0), 1..3→(0,0..2) and 4..5→(1,0..1). That is six positions,
     * which matches getItemCount.
     */
    private fun buildPosMap(sections: List<Section>, posToSectionIndex: SparseArray<Int>, posToSectionInnerIndex: SparseArray<Int>) {
        posToSectionIndex.clear()
        posToSectionInnerIndex.clear()
        var p = 0
        if (this.hasHeader()) {
            // -1 marks the header. getItemViewType and getItem return before they would index
            // mSections with it.
            posToSectionIndex.put(0, -1)
            posToSectionInnerIndex.put(0, 0)
            p = 0 + 1
        }
        for ((index, section) in sections.withIndex()) {
            if (section.itemCount() > 0) {
                for (innerIndex in 0 until section.itemCount()) {
                    posToSectionIndex.put(p, index)
                    posToSectionInnerIndex.put(p, innerIndex)
                    p++
                }
            }
        }
    }

    /**
     * The order matters. The backup must come before updateSectionData, because that call changes
     * the existing Section objects in place.
     */
    fun acceptLoadMoreData(bookLightReadList: BookLightReadList, listType: Int, hasMore: Boolean) {
        backupOldData()
        updateSectionData(bookLightReadList, listType, hasMore)
        onSectionChanged()
    }

    private fun backupOldData() {
        this.mOldSections.clear()
        for (section in mSections.iterator()) {
            // Cloning is needed because updateSectionData clears and refills the data of the same
            // Section instances. Without clones, the old and new sides of the diff would be
            // identical.
            this.mOldSections.add(section.clone())
        }
        this.mOldPosToSectionIndex.clear()
        mPosToSectionIndex.forEach { key, value ->
            mOldPosToSectionIndex.put(key, value)
        }
        this.mOldPosToSectionInnerIndex.clear()
        mPosToSectionInnerIndex.forEach { key, value ->
            mOldPosToSectionInnerIndex.put(key, value)
        }
    }

    private fun updateSectionData(bookLightReadList: BookLightReadList, listType: Int, hasMore: Boolean) {
        // An unknown or absent listType returns here, but onSectionChanged still runs and diffs
        // two equal states.
        val section = this.mSections.firstOrNull { it.listType == listType } ?: return
        section.data.clear()
        section.data.addAll(bookLightReadList.getUIList(listType))
        // For listTypes 5 and 4 the hasMore argument is ignored and the footer follows the reload
        // flags instead.
        if (listType == 5) {
            section.hasFooter = bookLightReadList.mpArticleReload
        } else if (listType == 4) {
            section.hasFooter = bookLightReadList.similarReload
        } else {
            section.hasFooter = hasMore
        }
    }

    private fun onSectionChanged() {
        buildPosMap(this.mSections, this.mPosToSectionIndex, this.mPosToSectionInnerIndex)
        diffAndNotify()
    }

    private fun diffAndNotify() {
        // DiffCallback compares through both sets of maps. Passing false skips move detection, so
        // changes are dispatched only as inserts, removes and updates.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(this.mOldSections, this.mOldPosToSectionIndex, this.mOldPosToSectionInnerIndex, this.mSections, this.mPosToSectionIndex, this.mPosToSectionInnerIndex), false)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * mHeaderView is a non-null constructor parameter, so this returns true and position 0 is the
     * header.
     */
    private fun hasHeader(): Boolean {
        return this.mHeaderView != null
    }

    override fun getItemViewType(position: Int): Int {
        if (this.hasHeader() && position == 0) {
            return TYPE_HEADER
        }
        // Both lookups rely on buildPosMap having covered every position below getItemCount.
        val index = mPosToSectionIndex[position]
        val innerIndex = mPosToSectionInnerIndex[position]
        val section = this.mSections[index]
        return section.getItemViewType(innerIndex)
    }

    /**
     * Sums itemCount from the live sections rather than the maps. The two agree only once
     * buildPosMap has run after the latest data change.
     */
    override fun getItemCount(): Int {
        var count = 0
        for (section in mSections.iterator()) {
            count += section.itemCount()
        }
        if (this.hasHeader()) {
            count++
        }
        return count
    }

    /**
     * Each view type gets a fresh item view. The book click is wired here once per view, while
     * other click listeners are set at bind time. Unknown types fall back to an empty View.
     */
    override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == TYPE_HEADER) {
            return VH(this.mHeaderView)
        } else if (viewType == ITEM_TYPE_SECTION_HEADER) {
            val view = BookDetailSectionHeaderView(parentView.context)
            return VH(view)
        } else if (viewType == ITEM_TYPE_SECTION_FOOTER) {
            val view = BookDetailSectionFooterView(parentView.context)
            return VH(view)
        } else if (viewType == ITEM_TYPE_REVIEW_RECOMMEND) {
            val view = BookDetailReviewItemView(parentView.context, uiconfig, mListener)
            return VH(view)
        } else if (viewType == ITEM_TYPE_MP_ARTICLE) {
            val view = BookDetailMPArticleItemView(parentView.context, uiconfig)
            return VH(view)
        } else if (viewType == ITEM_TYPE_BOOK) {
            val view = BookDetailBookItemView(parentView.context)
            view.onBookClick = { mListener.onClickBook(it) }
            return VH(view)
        }
        val view = View(parentView.context)
        return VH(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for the header position, so the header view is never rebound.
        val item: Section = this.getItem(position)?:return
        val view = holder.itemView
        when (view) {
            is BookDetailSectionHeaderView -> {
                view.render(item)
                // Header spacing depends on the section's listType: 6dp for type 3, 2dp for type 5
                // and none otherwise.
                view.setPaddingBottom(when(item.listType) {
                    3 -> DisplayHelper.dp2px(view.context, 6)
                    5 -> {
                        DisplayHelper.dp2px(view.context, 2)
                    }
                    else -> {
                        0
                    }
                }
                )
            }
            is BookDetailSectionFooterView -> {
                view.setText(item.footerText)
                // The footer asks the listener for more data of this section's listType. It then
                // logs an event chosen by that same listType.
                view.setOnClickListener(object: OnClickListener {
                    override fun onClick(view: View?) {
                        mListener.loadMore(item.listType)
                        when (item.listType) {
                            2 -> {
                                OsslogCollect.logReport(BookDetail_More_Comments)
                            }
                            4 -> {
                                OsslogCollect.logReport(BookDetail_Change_BookRecommend)
                            }
                            5 -> {
                                OsslogCollect.logReport(BookDetail_More_MPArticles)
                            }
                            3 -> {
                                OsslogCollect.logReport(BookDetail_More_Lectures)
                            }
                        }
                    }
                })
            }
            is BookDetailReviewItemView -> {
                // The show event is logged on every bind, so recycled views log again as they
                // scroll back into view.
                OsslogCollect.logReport(BookDetail_Show_Comments)
                // The inner index from the position map selects which row of the section this view
                // shows.
                val readData: BookLightReadList.BookLightReadData? = item.getItem(mPosToSectionInnerIndex[position])  as BookLightReadList.BookLightReadData?
                if (readData != null) {
                    view.render(readData, mImageFetcher, mCompositeSubscription, uiconfig, position)
                    view.setOnClickListener(object : OnClickListener {
                        override fun onClick(view: View?) {
                            OsslogCollect.logReport(BookDetail_Click_Comments)
                            mListener.gotoReviewDetail(readData.reviewData, false, null)
                        }
                    })
                }
            }
            is BookDetailMPArticleItemView -> {
                OsslogCollect.logReport(BookDetail_Show_MPArticles)
                val readData: BookLightReadList.BookLightReadData? = item.getItem(mPosToSectionInnerIndex[position]) as BookLightReadList.BookLightReadData?
                if (readData != null) {
                    view.render(readData, mImageFetcher)
                    view.setOnClickListener {
                        OsslogCollect.logReport(BookDetail_Click_MPArticles)
                        mListener.gotoReviewDetail(readData.reviewData, false, null)
                    }
                }
            }
            is BookDetailBookItemView -> {
                // A book row's item is a whole list of books, so one row renders several books.
                val bookList : List<BookLightReadList.BookLightReadData>? = item.getItem(mPosToSectionInnerIndex[position]) as MutableList<BookLightReadList.BookLightReadData>?
                if (bookList != null) {
                    view.render(bookList, mImageFetcher)
                }
            }
            else -> {

            }
        }

    }

    /**
     * Returns the Section that owns the position, not the row item. Callers then pick the row
     * through mPosToSectionInnerIndex.
     */
    private fun getItem(position: Int): Section? {
        if (this.hasHeader() && position == 0) {
            return null
        }
        return this.mSections[mPosToSectionIndex[position]]
    }

    /**
     * Finds the first adapter position mapped to the section with this listType. With a header and
     * a first section of three rows, a match on the second section returns 4. If the section is
     * not shown, it returns -1.
     */
    fun getSectionHeaderPosition(listType: Int): Int {
        var sectionIndex = -1
        for ((index, section) in this.mSections.withIndex()) {
            if (section.listType == listType) {
                sectionIndex = index
                break
            }
        }
        if (sectionIndex < 0) {
            return -1
        }
        // Keys run 0 to size-1 without gaps, so size() bounds the positions. The header key maps
        // to -1 and never matches.
        for (p in 0 until mPosToSectionIndex.size()) {
            if (mPosToSectionIndex[p] == sectionIndex) {
                return p
            }
        }
        return -1
    }

    /**
     * View type numbers are separate from listType numbers. For example, listType 4 is the book
     * section, while ITEM_TYPE 4 is an article row. TYPE_HEADER 0 is distinct from every section
     * type.
     */
    companion object {
        val ITEM_TYPE_UNKNOW = -1
        val ITEM_TYPE_SECTION_HEADER = 1
        val ITEM_TYPE_SECTION_FOOTER = 2
        val ITEM_TYPE_REVIEW_RECOMMEND = 3
        val ITEM_TYPE_MP_ARTICLE = 4
        val ITEM_TYPE_BOOK = 5
        val TYPE_HEADER = 0
    }
}
