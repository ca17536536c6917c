/*
 * Shows the chapter catalog of the book behind the current review inside a story drawer page, with
 * a header, a paged chapter list and an empty/error view. The review stream sets the book id,
 * starts the first chapter load and sets the current review. The chapter stream then fills the
 * adapter, and its results either mark the current chapter or end paging. The isLoadingMore flag
 * is set when a page is requested and cleared when the chapter stream answers, so only one page
 * request runs at a time. The current chapter is scrolled into view only while the drawer is
 * visible.
 */
package com.tencent.calvaza.home.storyFeed.view.chapter

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.home.storyFeed.model.StoryDetailViewModel
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.review.mp.fragment.MpChapterAdapter
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.LoadMoreItemView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import rx.Subscription

class StoryDrawerMpChapterPagerLayout(context: Context, vm: StoryDetailViewModel): StoryDrawerPagerLayout(context, vm) {
    var subscription: Subscription? = null
    private var isLoadingMore = false
    private var belongBookId: String? = null
    private var chapterAdapter = MpChapterAdapter()
    /**
     * Setting a new non-null id marks its chapter and scrolls to it; the index is -1 when the
     * chapter is not loaded yet, and setChapters marks it once chapters arrive.
     */
    var currentReviewId: String? = null
        set(value) {
            if (value != null && value != field) {
                val curIndex = chapterAdapter.chapters.indexOfFirst {
                    it.reviewId == value
                }
                setCurrentIndex(curIndex, true)
            }
            field = value
        }

    private var isDrawerVisible = false

    val chapterRecyclerView: WRRecyclerView
    val emptyView: EmptyView
    val headerView: StoryMpCatalogHeaderView

    init {
        headerView = StoryMpCatalogHeaderView(context).apply {
            id = QMUIViewHelper.generateViewId()
            visibility = GONE
            layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent).apply {
                alignParentHor()
                topToTop = constraintParentId
            }
        }
        addView(headerView)
        // Sized 0x0 between the header's bottom and the parent's bottom, so the list fills
        // whatever height the header leaves.
        chapterRecyclerView = ankoView({ WRRecyclerView(it) }, 0) {
            setNeedsShowScrollBar()
            layoutManager = MatchParentLinearLayoutManager(context)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                alignParentHor()
                bottomToBottom = constraintParentId
                topToBottom = headerView.id
            }
        }

        // Added after the list and clickable, so it lies over the list and takes its touches; it
        // is shown from the start until checkEmpty or an error result replaces it.
        emptyView = ankoView({ EmptyView(it) }, 0) {
            backgroundColor = ContextCompat.getColor(context, R.color.white)
            isClickable = true
            visibility = GONE
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = headerView.id
            }
        }
        emptyView.show(true)

        chapterRecyclerView.adapter = chapterAdapter
        chapterAdapter.canLoadMore = true
        // Guarded by isLoadingMore so repeated scroll triggers send one request; the flag is
        // cleared only when the chapter stream reports a load-more result.
        chapterAdapter.doLoadMore = {
            if (!isLoadingMore) {
                isLoadingMore = true
                belongBookId?.let { vm.loadMoreMpChapters(it) }
            }
        }
        // Tapping any row except the load-more row also closes the drawer.
        chapterAdapter.onItemClick = { _, view, pos ->
            if (view !is LoadMoreItemView) {
                callback?.hide()
            }
            onItemClick(pos)
        }
        vm.reviewLiveData.observe(this) {
            // An error replaces the page only when there are no chapters yet; otherwise the loaded
            // catalog stays.
            if (it.isError && chapterAdapter.chapters.isEmpty()) {
                emptyView.show("加载失败", null)
                headerView.visibility = GONE
            } else if (!it.isError) {
                val reviewWithExtra = it.reviewWithExtra ?: return@observe
                headerView.visibility = VISIBLE
                headerView.renderMpInfo(reviewWithExtra, reviewWithExtra.mpInfo)
                belongBookId = reviewWithExtra.belongBookId
                // Only the first review with an empty catalog triggers a full load; later reviews
                // just move the current chapter.
                if (chapterAdapter.chapters.isEmpty()) {
                    belongBookId?.let { bookId ->
                        vm.loadMpChapters(bookId, false)
                    }
                }
                currentReviewId = reviewWithExtra.reviewId
            }
        }
        vm.mpChapterData.observe(this) {
            it ?: return@observe
            if (it.isError) {
                if (it.isLoadMore) {
                    isLoadingMore = false
                    loadMoreError()
                } else {
                    chapterRecyclerView.visibility = GONE
                    // The retry action calls loadMpChapters with true, unlike the first load,
                    // which passes false.
                    emptyView.show(false, "加载出错", "", "重试") {
                        belongBookId?.run {
                            vm.loadMpChapters(this, true)
                        }
                    }
                }
            } else {
                // A first load scrolls to the current chapter; a load-more result keeps the scroll
                // position.
                setChapters(it.data, !it.isLoadMore, it.isLoadMore)
            }
        }
    }

    private fun checkEmpty() {
        if (chapterAdapter.chapters.isEmpty()) {
            emptyView.show("目录为空", "")
            chapterRecyclerView.visibility = GONE
            headerView.visibility = GONE
        } else {
            emptyView.hide()
            chapterRecyclerView.visibility = VISIBLE
            headerView.visibility = VISIBLE
        }
    }


    private fun loadMoreError() {
        chapterAdapter.loadFailed = true
    }

    private fun scrollCurrentIndexToVisible() {
        val curIndex = chapterAdapter.currentIndex
        // Needs a marked chapter and an open drawer; a chapter already fully visible is left
        // alone, and otherwise, say index 30 with 5 to 15 visible, it is moved to the top.
        if (curIndex > -1 && isDrawerVisible) {
            val layoutManager = chapterRecyclerView.layoutManager as LinearLayoutManager
            if (curIndex < layoutManager.findFirstCompletelyVisibleItemPosition() || curIndex > layoutManager.findLastCompletelyVisibleItemPosition()) {
                layoutManager.scrollToPositionWithOffset(curIndex, 0)
            }
        }
    }

    private fun setChapters(chapter: List<MpChapter>?, setSelection: Boolean = false, isLoadMore: Boolean = false) {
        if (isLoadMore) {
            isLoadingMore = false
        }
        chapter?.run {
            if (this.isNotEmpty()) {
                // Each result replaces the whole list, so a load-more result of the same size
                // means nothing new came: 20 loaded and 20 returned stops paging, while 40
                // returned replaces the list.
                if (isLoadMore && chapterAdapter.chapters.size == this.size) {
                    chapterAdapter.canLoadMore = false
                } else {
                    chapterAdapter.chapters = this
                    currentReviewId?.let { reviewId ->
                        val curIndex = indexOfFirst {
                            it.reviewId == reviewId
                        }
                        setCurrentIndex(curIndex, setSelection)
                    }
                }
            }
        }
        // Runs for null or empty results too, so an empty catalog shows the empty view and hides
        // the header.
        checkEmpty()

    }

    private fun setCurrentIndex(index: Int, setSelection: Boolean) {
        chapterAdapter.currentIndex = index
        // Without selection, or while this page is hidden, the index is only stored; scrolling
        // happens later when the drawer becomes visible.
        if (setSelection && visibility == VISIBLE) {
            scrollCurrentIndexToVisible()
        }
    }

    fun onItemClick(pos: Int) {
        val viewType = chapterAdapter.getItemViewType(pos)
        // view type 1 is the load-more item, 0 a chapter item
        if (viewType == 1 && chapterAdapter.loadFailed) {
            chapterAdapter.loadFailed = false
            chapterAdapter.doLoadMore?.invoke(pos)
        } else if (viewType == 0) {
            chapterAdapter.getItem(pos)?.let {
                callback?.onChapterItemClick(it)
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The block runs whenever a grandparent exists, as equals always gives a non-null result,
        // so isDrawerVisible follows the visibility reported for changedView.
        parent?.parent?.equals(changedView)?.let {
            isDrawerVisible = visibility == VISIBLE
            scrollCurrentIndexToVisible()
        }
    }

}
