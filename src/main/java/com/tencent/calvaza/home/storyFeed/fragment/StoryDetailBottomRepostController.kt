/*
 * Shows a review's quoted contents and the users who reposted it as one RecyclerView list. The
 * controller observes the view model's review data. A new review, or the same review whose repost
 * data is still empty after a network load, goes through initSetReview. That call either fills the
 * adapter at once or resets it to a loading row and asks the view model to load reposts. A later
 * update carrying the repost request flag then fills the adapter or marks it failed. The adapter's
 * view types, binding and click handling all use the same position offsets for the ref and repost
 * sections.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailEmptyItemView
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailLoadingItemView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailRefContentItemView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailUserItemView
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.viewModel.ReviewDetailViewModel
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

/**
 * Builds the adapter, wires its callbacks to the base controller's callback and the view model,
 * adds title spacing, and starts observing review data.
 */
class StoryDetailBottomRepostController(
        val fragment: CalvaZaFragment,
        viewModel: ReviewDetailViewModel, shortVideoMode: Boolean = false) : StoryDetailBottomBaseController(fragment, viewModel, shortVideoMode) {

    /**
     * Review whose reposts were last requested. It is compared by reviewId to tell a new review
     * from an update of the same one, and the retry action reloads it.
     */
    private var currentReview: ReviewWithExtra? = null
    private val adapter: Adapter

    /**
     * Layout with 2 refs and 3 reposters: position 0 ref title, 1-2 refs, 3 repost title, 4-6
     * users. A section with no items has no title either.
     */
    class Adapter(val shortVideoMode: Boolean) : RecyclerView.Adapter<VH>() {
        /**
         * False until setReview runs and again after clear. While false, the list is a single
         * loading row.
         */
        private var isInited = false

        companion object {
            val ITEM_TYPE_UNKOWN = 0
            val ITEM_TYPE_LOADING_INIT = 1
            val ITEM_TYPE_EMPTY = 2
            val ITEM_TYPE_REPOST = 3
            val ITEM_TYPE_REF = 4
            val ITEM_TYPE_TITLE = 5
        }

        /**
         * Set by setLoadFailed. The loading row shows an error while it is true, and a click on
         * that row clears it and retries.
         */
        var isLoadFailed = false

        var mReview: ReviewWithExtra? = null

        private var mUsers: MutableList<User> = Lists.newArrayList()
        private val mRefContents = Lists.newArrayList<RefContent>()

        var loadMoreAction: ((holder: VH)-> Unit)? = null
        var onUserClick: ((User) -> Unit)? = null
        var onRefContentClick: ((RefContent) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val context = parent.context
            val view = when (viewType) {
                ITEM_TYPE_REPOST -> StoryDetailUserItemView(context, shortVideoMode)
                ITEM_TYPE_REF -> StoryDetailRefContentItemView(context, shortVideoMode)
                ITEM_TYPE_TITLE -> WRQQFaceView(context).apply {
                    val h = context.dimen(com.tencent.calvaza.eink.R.dimen.story_feed_detail_space_hor)
                    val v = context.dip(10)
                    setPadding(h,v,h,v)
                    setTextColor(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.calvaza.qr.R.color.short_video_panel_title_color else com.tencent.calvaza.qr.R.color.config_color_gray_1))
                    setTypeface(Typeface.DEFAULT_BOLD)
                }
                ITEM_TYPE_LOADING_INIT -> ReviewDetailLoadingItemView(context, shortVideoMode)
                ITEM_TYPE_EMPTY -> (ReviewDetailEmptyItemView(context, shortVideoMode)).apply {
                    setText("暂无转推")
                }
                else -> View(context)
            }
            return VH(view).apply {
                itemClickAction = {
                    when (it.itemViewType) {
                        ITEM_TYPE_REF -> {
                            // Ref rows follow the ref title at position 0, so position 1 maps to
                            // mRefContents[0].
                            mRefContents.getOrNull(it.adapterPosition - 1)?.let {
                                onRefContentClick?.invoke(it)
                            }
                        }
                        ITEM_TYPE_REPOST -> {
                            // skip the ref title, the ref items and the repost title
                            val offset = if (mRefContents.isNotEmpty()) {
                                // With 2 refs, offset is 4, so the user at position 4 maps to
                                // mUsers[0]. Without refs, offset is 1 for the repost title alone.
                                mRefContents.size + 2
                            } else {
                                1
                            }
                            mUsers.getOrNull(it.adapterPosition - offset)?.let {
                                onUserClick?.invoke(it)
                            }
                        }
                        else -> {
                            (it.itemView as? ReviewDetailLoadingItemView)?.apply {
                                // Only a failed loading row reacts to clicks. It hides the error
                                // first, then reloads through loadMoreAction.
                                if (this@Adapter.isLoadFailed) {
                                    this@Adapter.isLoadFailed = false
                                    showError(false)
                                    loadMoreAction?.invoke(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * One row for loading or empty. Otherwise each non-empty section adds its items plus a
         * title: 2 refs and 3 users give 3 + 4 = 7.
         */
        override fun getItemCount(): Int {
            if (!isInited) {
                return 1
            }
            if (mRefContents.isEmpty() && mUsers.isEmpty()) {
                return 1
            }
            var ret = 0
            if (mRefContents.size > 0) {
                ret += mRefContents.size + 1
            }
            if (mUsers.size > 0) {
                ret += mUsers.size + 1
            }
            return ret
        }

        override fun getItemViewType(position: Int): Int {
            if (!isInited) {
                return ITEM_TYPE_LOADING_INIT
            }
            if (mRefContents.isEmpty() && mUsers.isEmpty()) {
                return ITEM_TYPE_EMPTY
            }
            var pos = position
            if (mRefContents.size > 0) {
                // Positions 0 through mRefContents.size belong to the ref section, title first.
                if (pos <= mRefContents.size) {
                    if (pos == 0) {
                        return ITEM_TYPE_TITLE
                    }
                    return ITEM_TYPE_REF
                }
                // Rebases the position onto the repost section. With 2 refs, position 3 becomes 0,
                // the repost title, and position 6 becomes 3, a user.
                pos -= mRefContents.size + 1
            }
            if (pos <= mUsers.size) {
                if (pos == 0) {
                    return ITEM_TYPE_TITLE
                }
                return ITEM_TYPE_REPOST
            }
            // Reached for positions beyond both sections and mapped to a plain View in
            // onCreateViewHolder.
            return ITEM_TYPE_UNKOWN
        }

        /**
         * Returns the list to its single loading row.
         */
        fun clear() {
            isInited = false
            mReview = null
            mUsers.clear()
            mRefContents.clear()
            notifyDataSetChanged()
        }

        /**
         * Marks the adapter as loaded and replaces both lists from the review. Null repostBy or
         * refContents leave that section empty, and with both empty the list shows the empty row.
         */
        fun setReview(review: ReviewWithExtra) {
            isInited = true
            mReview = review
            mUsers.clear()
            mRefContents.clear()
            review.repostBy?.let {
                mUsers.addAll(it)
            }
            review.refContents?.let {
                // Reverses the review's own list in place, so mRefContents and the review both
                // hold the refs in reversed order.
                it.reverse()
                mRefContents.addAll(it)
            }
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val v = holder.itemView
            if (v is StoryDetailUserItemView) {
                // Uses the same offset as the click handler: one for the repost title, plus the
                // ref title and ref rows when refs exist.
                var pos = position - 1
                if (mRefContents.size > 0) {
                    pos -= 1
                    pos -= mRefContents.size
                }
                if (pos in 0 until mUsers.size) {
                    v.render(mUsers[pos])
                }
            } else if (v is StoryDetailRefContentItemView) {
                val pos = position - 1
                if (pos in 0 until mRefContents.size) {
                    v.render(mRefContents[pos])
                }
            } else if (v is WRQQFaceView) {
                // A title at position 0 is the ref title only when refs exist. Every other title
                // is the repost title.
                if (position == 0 && mRefContents.size > 0) {
                    v.setText("引用")
                } else {
                    v.setText("转推")
                }
            } else if (v is ReviewDetailLoadingItemView) {
                // Renders the loading row in error mode while isLoadFailed is set.
                v.showError(isLoadFailed, true)
            }
        }

        fun setLoadFailed() {
            isLoadFailed = true
            // The loading row only exists before setReview, when the count is 1, so this refreshes
            // position 0.
            notifyItemChanged(itemCount - 1)
        }
    }

    init {
        adapter = Adapter(shortVideoMode).apply {
            onUserClick = {
                callback?.onUserClick(it)
            }
            onRefContentClick = {
                callback?.onRefContentClick(it)
            }
            loadMoreAction = {
                currentReview?.let {
                    viewModel.loadRepost(it)
                }
            }
        }
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                        state: RecyclerView.State) {
                // Gives every title except the first row a 20dp top gap, so the repost title is
                // separated from the ref rows above it. Other rows get no offset.
                val pos = recyclerView.layoutManager?.getPosition(view)
                if (pos != null && pos > 0) {
                    if (adapter.getItemViewType(pos) == Adapter.ITEM_TYPE_TITLE) {
                        outRect.set(0, view.context.dip(20), 0, 0)
                        return
                    }
                }
                outRect.set(0, 0, 0, 0)
            }

        })
        recyclerView.adapter = adapter
        viewModel.reviewLiveData.observe(this, Observer<ReviewDetailViewModel.ReviewInfo> { info ->
            info?.apply {
                reviewWithExtra?.apply {
                    val isSameReview = reviewId == currentReview?.reviewId
                    // Handles the same review arriving after a network load with counts above zero
                    // but no repost or ref data yet. It is treated like a new review so the
                    // reposts get requested.
                    val isOriginReviewIsNeedRepostFirst = isSameReview &&
                            repostBy.isEmpty() &&
                            refContents.isNullOrEmpty() &&
                            (refCount > 0 || repostCount > 0) &&
                            info.isAfterNetWork
                    if (!isSameReview || isOriginReviewIsNeedRepostFirst) {
                        initSetReview(this)
                        return@apply
                    }
                    // 8 is the repost request flag
                    if (info.requestFor and 8 != 0) {
                        // The flag is cancelled on the view model before the result is applied,
                        // whether or not it failed.
                        viewModel.cancelRequestFor(8)
                        if (info.isError) {
                            // Shows the retry state on the loading row. A success instead rebuilds
                            // both sections from this review.
                            adapter.setLoadFailed()
                        } else {
                            adapter.setReview(this)
                        }
                    }
                }
            }
        })
    }

    private fun initSetReview(it: ReviewWithExtra) {
        // With nothing to fetch, the review goes straight to the adapter, which shows the empty
        // row.
        if (it.repostCount == 0 && it.refCount == 0) {
            currentReview = it
            adapter.setReview(it)
        } else {
            // For the same review the current rows stay visible while reloading. A different
            // review first resets the list to the loading row.
            if (currentReview?.reviewId == it.reviewId) {
                currentReview = it
                viewModel.loadRepost(it)
            } else {
                currentReview = it
                adapter.clear()
                viewModel.loadRepost(it)
            }
        }
    }
}
