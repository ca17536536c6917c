/*
 * Shows a drawer page that lists chapters: a header that jumps to the top or bottom, a recycler
 * list, and an empty or error view, with visibility deciding which one shows. Chapters arrive
 * through Observables bound by the listener. loadChapters cancels any earlier subscription,
 * setChapters replaces the adapter's list and marks the current review again, and checkEmpty picks
 * between the list and the empty view. The adapter starts load-more through doLoadMore, guarded by
 * isLoadingMore, which setChapters on a load-more result or onUnSelected clears.
 */
package com.tencent.calvaza.review.mp.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.reader.container.catalog.BaseBookChapterHeaderView
import com.tencent.calvaza.ui._WRRecyclerView
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import rx.Observable
import rx.Subscriber
import rx.Subscription

class MpChapterView(context: Context,
                    listener: MpDrawerLayout.ActionListener, imageFetcher: ImageFetcher) : MpDrawerPagerView(context, listener, imageFetcher) {

    /**
     * The adapter holds the chapter list, the highlighted currentIndex and the load-more flags
     * canLoadMore and loadFailed.
     */
    private var chapterAdapter = MpChapterAdapter(imageFetcher)
    /**
     * Holds the single request in flight; each loadChapters call and onUnSelected cancel it first.
     */
    var subscription: Subscription? = null
    /**
     * Stops repeated footer triggers from starting overlapping load-more requests.
     */
    private var isLoadingMore: Boolean = false

    var currentReviewId: String? = null
        set(value) {
            // Runs only on a real change. If the id is not among the loaded chapters, indexOfFirst
            // gives -1, which is stored as the current index without scrolling.
            if (value != null && value != field) {//当前正在读
                val index = chapterAdapter.chapters.indexOfFirst { it.reviewId == value }
                setCurrentIndex(index, true)
            }
            field = value
        }

    lateinit var headerView: BaseBookChapterHeaderView
    lateinit var chapterListView: RecyclerView
    lateinit var emptyView: EmptyView

    init{
        linearLayout {
            orientation = LinearLayout.VERTICAL
            headerView = ankoView({ BaseBookChapterHeaderView(it) }, 0) {
                delayInit()
                setListener(object : BaseBookChapterHeaderView.Listener {
                    override fun scrollToBottomOrTop(toBottom: Boolean) {
                        // Without this, an empty list would scroll to position -1.
                        if (chapterAdapter.itemCount == 0) return
                        if (toBottom) {
                            chapterListView.scrollToPosition(chapterAdapter.itemCount - 1)
                        } else {
                            chapterListView.scrollToPosition(0)
                        }
                    }
                })
            }
            frameLayout {
                // The bottom padding keeps the last rows clear of the toolbar's height.
                setPadding(0, 0, 0, h.a(this.context, com.tencent.calvaza.eink.R.dimen.toolbar_height_higher))
                // A zero height with weight 1 lets the frame fill all the space under the header.
                layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1f)
                chapterListView = ankoView({ _WRRecyclerView(it) }, 0) {
                    backgroundColor = ContextCompat.getColor(context, R.color.app_bg)
                    // Both views start hidden until a load or checkEmpty decides which to show.
                    visibility = View.GONE
                    layoutManager = MatchParentLinearLayoutManager(context)
                }.lparams(matchParent, matchParent)
                emptyView = ankoView({ EmptyView(it) }, 0) {
                    backgroundColor = ContextCompat.getColor(context, R.color.config_color_white)
                    // Being clickable keeps touches on the empty view from reaching the list
                    // stacked under it.
                    isClickable = true
                    visibility = View.GONE
                }.lparams(matchParent, matchParent)
            }
        }

        chapterListView.adapter = chapterAdapter
        chapterAdapter.canLoadMore = true
        // The position argument the adapter passes in is ignored here.
        chapterAdapter.doLoadMore = {
            if (!isLoadingMore) {
                isLoadingMore = true
                loadChapters(listener.getLoadMoreChapterObs(), true)
            }
        }
        chapterAdapter.onItemClick = { _: MpChapterAdapter, view: View, i: Int ->
            listener.hide()
            onItemClick(chapterListView, view, i)
        }
    }

    fun checkEmpty() {
        if (chapterAdapter.chapters.isEmpty()) {
            emptyView.show("目录为空", "")
            chapterListView.visibility = View.GONE
        } else {
            emptyView.hide()
            chapterListView.visibility = View.VISIBLE
        }
    }
    fun loadChapters(obs : Observable<List<MpChapter>>, loadMore: Boolean = false) {
        // Cancelling first keeps a late reply from an older request from overwriting newer
        // results.
        subscription?.unsubscribe()
        // A list that already has chapters stays visible while it refreshes or loads more.
        if (chapterAdapter.chapters.isEmpty()) {
            chapterListView.visibility = View.GONE
            emptyView.show(true)
        }
        subscription = listener.bindObservable(obs, object : Subscriber<List<MpChapter>>() {
            override fun onCompleted() {
                checkEmpty()
            }

            override fun onError(arg0: Throwable?) {
                if(loadMore) {
                    loadMoreError()
                } else {
                    chapterListView.visibility = View.GONE
                    // Retry always reloads through getLoadChapterObs(true), whatever source
                    // failed.
                    emptyView.show(false, "加载出错", "", "重试", View.OnClickListener {
                        loadChapters(listener.getLoadChapterObs(true))
                    })
                }
            }

            override fun onNext(mps: List<MpChapter>?) {
                // Only a non-load-more result scrolls to the current chapter, so appending pages
                // does not move the user's position.
                setChapters(mps, !loadMore, loadMore)
            }
        })
    }

    fun loadMoreError() {
        chapterAdapter.loadFailed = true
    }

    fun onItemClick(listView: RecyclerView, view: View, position: Int) {
        val itemViewType = chapterAdapter.getItemViewType(position)
        // 1: load-more footer, 0: chapter item
        if (itemViewType == 1 && chapterAdapter.loadFailed) {
            // Clearing the flag before retrying lets a second failure set it again.
            chapterAdapter.loadFailed = false
            chapterAdapter.doLoadMore?.invoke(position)
            return
        }
        if (itemViewType == 0) {
            chapterAdapter.getItem(position)?.let { listener.onClickChapter(it) }
        }
    }

    /**
     * The page loads only the first time it has nothing cached, not on every selection.
     */
    override fun onSelected() {
        if (chapterAdapter.chapters.isEmpty()) {
            loadChapters(listener.getLoadChapterObs(false))
        }
    }

    override fun onUnSelected() {
        isLoadingMore = false
        subscription?.unsubscribe()
    }

    fun setChapters(chapters: List<MpChapter>?, scroll: Boolean = false, isLoadMore: Boolean= false) {
        if(isLoadMore)
            isLoadingMore = false
        if (chapters != null && !chapters.isEmpty()) {
            // Each emission replaces the whole adapter list, so it must be the full list. For
            // example, 20 held and 20 returned means no new chapters: load-more turns off and the
            // list is left as it is.
            if(isLoadMore && chapterAdapter.chapters.size == chapters.size) { //没有加载更多数量
                chapterAdapter.canLoadMore = false
            } else {
                chapterAdapter.chapters = chapters
                val reviewId = currentReviewId
                if (reviewId != null) {
                    val index = chapters.indexOfFirst { it.reviewId == reviewId }
                    setCurrentIndex(index, scroll)
                }
            }
        }
        // This runs even for a null or empty result, so an empty first page shows the empty view.
        checkEmpty()
    }


    fun setCurrentIndex(currentIndex: Int, scroll: Boolean) {
        chapterAdapter.currentIndex = currentIndex
        // A -1 from a failed lookup leaves the scroll position alone.
        if (scroll && currentIndex > -1) {
            chapterListView.scrollToPosition(currentIndex)
        }
    }
}
