/*
 * Shows a chapter's reviews in a recycler list fed by the view model's chapterDataLiveData. The
 * nested Adapter keeps the review list and a flag for whether data has arrived. It shows one
 * loading row first, then either one empty row or one row per review. Clicks, long clicks and
 * likes go through the adapter's Callback, set in init, to the controller's callback, a comment
 * dialog or the view model's like. shouldScrollToComment holds a requested position until the list
 * is long enough.
 */
package com.tencent.calvaza.lecture.model

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailBottomBaseController
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailEmptyItemView
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailLoadingItemView
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.view.ReviewCommentItemViewWithAvatar
import com.tencent.calvaza.ui.recyclerview.VH
import org.jetbrains.anko.dimen

class ChapterReviewListController(val fragment: CalvaZaFragment, viewModel: ChapterReviewListViewModel) : StoryDetailBottomBaseController(fragment, viewModel, false) {

    private val adapter = Adapter()

    init {
        adapter.callback = object : Adapter.Callback {
            override fun onItemClick(view: View, review: RangedReview) {
                callback?.goToReviewDetail(review, null)
            }

            override fun onItemLongClick(view: View, review: RangedReview) {
                showDialog(view, review)
            }

            private fun showDialog(view: View, review: RangedReview) {
                ReviewUIHelper.showCommentDialog(view.context, review, review).subscribe { }
            }

            override fun reviewLike(reviewId: String, view: View?) {
                // Finds the review by id in the adapter's current list; if none matches,
                // firstOrNull passes null to like.
                viewModel.like(adapter.ttsRangedReview.filter { it.reviewId == reviewId }.firstOrNull(), false, view)
            }

            override fun goProfile(userVid: String) {

            }
        }
        recyclerView.adapter = adapter
        // Each posted ChapterData replaces the whole list, and a null list shows the empty row. A
        // scroll that was stored while the list was too short is applied here once and then
        // cleared.
        viewModel.chapterDataLiveData.observe(this){
            it?.let { data ->
                adapter.setReview(data.data?: emptyList())
                if (shouldScrollToComment > 0) {
                    mLayoutManager.scrollToPositionWithOffset(shouldScrollToComment, 0)
                    shouldScrollToComment = -1
                }
            }
        }
    }

    class Adapter : RecyclerView.Adapter<VH>() {

        var ttsRangedReview: List<RangedReview> = ArrayList()

        /**
         * Stays true until the first setReview; while it is true, only the loading row is shown
         * even though ttsRangedReview is empty.
         */
        var init = true

        init {
            setHasStableIds(true)
        }

        fun setReview(ttsRangedReviews: List<RangedReview>) {
            this.init = false
            ttsRangedReview = ttsRangedReviews
            notifyDataSetChanged()
        }

        /**
         * There is always at least one row: the loading row before any data, the empty row for an
         * empty list, otherwise one row per review.
         */
        override fun getItemCount(): Int {
            if (this.init) {
                return 1
            } else if (ttsRangedReview.isNullOrEmpty()) {
                return 1
            } else {
                return ttsRangedReview.size
            }
        }

        /**
         * Ids are positions, so row 2 has id 2 whatever review it currently shows.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        /**
         * Only position 0 can be the loading or empty row, which matches getItemCount returning 1
         * in those states.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0 && this.init) {
                return ITEM_TYPE_LOADING_INIT
            } else if (position == 0 && ttsRangedReview.isEmpty()) {
                return ITEM_TYPE_EMPTY
            } else {
                return ITEM_TYPE_COMMENT
            }
        }

        override fun onBindViewHolder(viewHolder: VH, position: Int) {
            val itemView = viewHolder.itemView
            if (itemView is ReviewCommentItemViewWithAvatar) {
                // The top divider separates a review from the one above it, so the first row has
                // none.
                itemView.showDividerTop(position != 0, false)
                val item = ttsRangedReview[position]
                itemView.setData(item)
                itemView.setOnClickListener {
                    callback?.onItemClick(it, item)
                }
                itemView.setOnLongClickListener {
                    callback?.onItemLongClick(it, item)
                    true
                }
            } else if (itemView is ReviewDetailLoadingItemView) {
                itemView.showError(false)
            }
        }

        var callback: Callback? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val context = parent.context
            var view: View
            when (viewType) {
                ITEM_TYPE_LOADING_INIT -> view = ReviewDetailLoadingItemView(context)
                ITEM_TYPE_EMPTY -> view = ReviewDetailEmptyItemView(context).apply {
                    setText("暂无想法")
                }
                ITEM_TYPE_COMMENT -> {
                    view = ReviewCommentItemViewWithAvatar(context, context.dimen(R.dimen.story_feed_detail_space_hor_normal)).apply {
                        listener =
                            object : ReviewCommentItemViewWithAvatar.ActionListener {
                                override fun gotoProfile(user: User) {
                                }

                                override fun commentLike(commentId: String, view: View?) {
                                    this@Adapter.callback?.reviewLike(commentId, view)
                                }
                            }
                    }
                }
                else -> {
                    view = View(context)
                }
            }
            return VH(view)
        }

        companion object {
            const val ITEM_TYPE_LOADING_INIT = 0x0001

            const val ITEM_TYPE_EMPTY = 0x0002

            const val ITEM_TYPE_COMMENT = 0x0003
        }

        interface Callback {
            fun onItemClick(view: View, review: RangedReview)

            fun onItemLongClick(view: View, review: RangedReview)

            fun reviewLike(reviewId: String, view: View?)

            fun goProfile(userVid: String)
        }

    }

    var shouldScrollToComment: Int = -1
        set(value) {
            // Only positions above 0 count. If the adapter already has more rows than the value,
            // it scrolls now and clears; otherwise the value waits for the observer. Example:
            // asking for 5 while only the loading row exists stores 5; when 8 reviews arrive, the
            // observer scrolls to 5 and resets to -1.
            if (value > 0) {
                if (adapter.itemCount > value) {
                    field = -1
                    mLayoutManager.scrollToPositionWithOffset(value, 0)
                } else {
                    field = value
                }
            } else {
                field = -1
            }

        }
}
