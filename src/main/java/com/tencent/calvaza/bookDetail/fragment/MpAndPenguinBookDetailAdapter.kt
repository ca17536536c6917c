/*
 * A RecyclerView adapter that shows a list of ReviewWithExtra rows plus one trailing footer row.
 * The footer is a load-more view while hasMore is true and an empty placeholder otherwise. setData
 * replaces the whole list, and loadMoreFailed redraws the footer's error state. A click on a
 * failed footer clears the error and asks the callback to load more, while a click on an article
 * row passes its review to the callback. Praise, mute and view-holder attach/detach events are
 * passed on to the same callback.
 */
package com.tencent.calvaza.bookDetail.fragment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.bookDetail.view.BookDetailMpItemView
import com.tencent.calvaza.bookDetail.view.BookDetailPraiseableItemView
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.FixHeightLoadMoreView
import com.tencent.calvaza.ui.recyclerview.VH

class MpAndPenguinBookDetailAdapter : RecyclerView.Adapter<VH>(), BookDetailPraiseableItemView.Callback {

    /**
     * Positions 0 until mData.size map straight to this list, and position mData.size is the
     * footer.
     */
    private val mData = mutableListOf<ReviewWithExtra>()
    var callback: Callback? = null

    /**
     * Changed only through setData; it chooses which footer view type the last row gets.
     */
    private var hasMore: Boolean = true
    var loadMoreFailed: Boolean = false
        set(value) {
            // Only a real change redraws the footer, which is always the last position.
            if (value != field) {
                field = value
                notifyItemChanged(itemCount - 1)
            }
        }

    override fun getItemViewType(position: Int): Int {
        // For example, with 3 reviews itemCount is 4 and position 3 is the footer.
        if (position == itemCount - 1) {
            // load more
            return if (hasMore) ItemType.LOAD_MORE.ordinal else ItemType.LOAD_FINISH.ordinal
        }
        return ItemType.ARTICLE.ordinal
    }

    override fun getItemCount(): Int {
        // An empty list shows no footer either, so nothing is shown at all.
        return if (mData.size > 0) {
            mData.size + 1
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        // Binding picks the branch by view class; the LOAD_FINISH placeholder matches neither
        // branch and gets no binding.
        if (view is BookDetailPraiseableItemView) {
            val data = mData[position]
            view.render(data)
        } else if (view is FixHeightLoadMoreView) {
            view.showError(loadMoreFailed)
            holder.isLoadMoreFailed = loadMoreFailed
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = if (viewType == ItemType.LOAD_MORE.ordinal) {
            FixHeightLoadMoreView(parent.context)
        } else if (viewType == ItemType.LOAD_FINISH.ordinal) {
            View(parent.context)
        } else {
            BookDetailMpItemView(parent.context).apply { callback = this@MpAndPenguinBookDetailAdapter }
        }
        return VH(view).apply {
            // Footer clicks act only after a failure: clearing loadMoreFailed redraws the footer
            // before loadMore is requested. Article clicks use getOrNull, so a position outside
            // the list, such as -1 or the footer, is ignored.
            itemClickAction = { vh ->
                if (vh.itemViewType == ItemType.LOAD_MORE.ordinal) {
                    if (vh.isLoadMoreFailed) {
                        this@MpAndPenguinBookDetailAdapter.loadMoreFailed = false
                        callback?.loadMore()
                    }
                } else {
                    mData.getOrNull(vh.adapterPosition)?.let {
                        callback?.onItemClick(vh, it)
                    }
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        callback?.onViewHolderAttached(holder)
    }
    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        callback?.onViewHolderDetached(holder)
    }

    override fun onClickPraiseBtn(view: View, review: ReviewWithExtra) {
        callback?.onClickPraiseBtn(view, review)
    }

    override fun toggleMute() {
        callback?.toggleMute()
    }

    /**
     * Replaces all rows and the hasMore flag, then refreshes the entire list.
     */
    fun setData(data: List<ReviewWithExtra>, hasMore: Boolean) {
        mData.clear()
        mData.addAll(data)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    /**
     * 是否需要显示标题
     */
    private fun needShowTitle(position: Int): Boolean {
        // Titles apply only to type 23 rows. The first row, or a row with no source review id,
        // shows one. Otherwise the scan walks back to the nearest type 16 row and hides the title
        // only if that row is the source review and its mpInfo title equals this title. If no type
        // 16 row precedes it, the title is shown.
        if (position < 0 || position >= mData.size) {
            return false
        }
        val review = mData[position]
        if (review.type != 23) {
            return false
        }
        if (position == 0) {
            return true
        }
        val linkReviewId = review.videoInfo?.sourceReviewId
        if (linkReviewId.isNullOrBlank()) {
            return true
        }
        for (i in position - 1 downTo 0) {
            val prevReview = mData[i]
            if (prevReview.type == 16) {
                if (prevReview.reviewId == linkReviewId && prevReview.mpInfo?.title == review.title) {
                    return false
                }
                return true
            }
        }
        return true
    }

    fun notifyLikeChanged(review: Review) {
        // Only the first row with a matching reviewId is redrawn; no match does nothing.
        val index = mData.indexOfFirst { it.reviewId == review.reviewId }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * Each ordinal is the integer view type returned by getItemViewType.
     */
    enum class ItemType {
        ARTICLE,
        LOAD_MORE,
        LOAD_FINISH
    }

    /**
     * Extends the item view's callback so the adapter can pass praise and mute events straight
     * through.
     */
    interface Callback : BookDetailPraiseableItemView.Callback {
        fun loadMore()
        fun onViewHolderAttached(holder: VH)
        fun onViewHolderDetached(holder: VH)
        fun onItemClick(holder: VH, review: ReviewWithExtra)
    }
}
