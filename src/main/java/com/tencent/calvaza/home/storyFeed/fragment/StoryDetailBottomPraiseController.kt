/*
 * Shows the list of users who liked a review at the bottom of a story detail screen, driven by the
 * view model's review live data. The controller watches review updates, decides whether to reset
 * the adapter and ask for likes, and passes results of the likes request, success or failure, into
 * the adapter. The nested adapter builds its rows from the current review: a single status row
 * when no likes are loaded, otherwise one row per loaded like plus a trailing loading or finished
 * row. When the trailing "load more" row is attached, the adapter asks for the next page through
 * loadMoreAction, and after a failure a tap on that row retries.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailEmptyItemView
import com.tencent.calvaza.home.storyFeed.view.ReviewDetailLoadingItemView
import com.tencent.calvaza.home.storyFeed.view.StoryDetailUserItemView
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.font.FontSizeService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.viewModel.ReviewDetailViewModel

class StoryDetailBottomPraiseController(
        val fragment: CalvaZaFragment,
        viewModel: ReviewDetailViewModel,
        shortVideoMode: Boolean = false) :
        StoryDetailBottomBaseController(fragment, viewModel, shortVideoMode) {

    private val adapter = Adapter(fragment.context, shortVideoMode)

    init {
        adapter.onItemClick = {
            callback?.onUserClick(it)
        }
        // Loading more likes is handed to the view model, with the view model's isNetworkBack as
        // the second argument on every call.
        adapter.loadMoreAction = { _, review ->
            viewModel.loadLikes(review, viewModel.isNetworkBack)
        }
        recyclerView.adapter = adapter
        viewModel.reviewLiveData.observe(this) { reviewShowData ->
            if (reviewShowData?.reviewWithExtra == null) {
                return@observe
            }
            val reviewWithExtra = reviewShowData.reviewWithExtra!!
            // The adapter is reset when the review id differs from the adapter's, or when a
            // network result reports comments but carries none. Example: same id, commentsCount 3,
            // comments empty, isAfterNetWork true, so initSetReview runs and the likes branch
            // below is skipped for this emission.
            if (reviewWithExtra!!.reviewId != adapter.mReview?.reviewId ||
                    reviewWithExtra!!.commentsCount > 0 &&
                    reviewWithExtra!!.comments.isEmpty() &&
                    reviewShowData.isAfterNetWork
            ) {
                initSetReview(reviewWithExtra, reviewShowData.isAfterNetWork)
                return@observe
            }
            // 4 marks a request for the likes list
            if (reviewShowData.requestFor and 4
                    != 0) {
                viewModel.cancelRequestFor(4)
                // On error only the trailing row is redrawn in its failed state; on success the
                // whole list is rebuilt from the review's likes.
                if (reviewShowData.isError) {
                    adapter.setLoadFailed()
                } else {
                    adapter.setReview(
                            reviewWithExtra)
                }
            }
        }
    }

    /**
     * Always stores the review in the adapter, and also asks for likes when likesCount is non-zero
     * and either the review is new or it has no likes loaded yet. Example: likesCount 5, same id,
     * likes empty: the adapter shows its loading row while loadLikes runs.
     */
    private fun initSetReview(reviewWithExtra: ReviewWithExtra, isAfterNetWork: Boolean) {
        if (reviewWithExtra.likesCount == 0) {
            adapter.setReview(reviewWithExtra)
        } else if (adapter.mReview?.reviewId == reviewWithExtra.reviewId) {
            if (reviewWithExtra.likes.size > 0) {
                adapter.setReview(reviewWithExtra)
            } else {
                adapter.setReview(reviewWithExtra)
                viewModel.loadLikes(reviewWithExtra, isAfterNetWork)
            }
        } else {
            adapter.setReview(reviewWithExtra)
            viewModel.loadLikes(reviewWithExtra, isAfterNetWork)
        }
    }

    /**
     * Setting a callback also hands it the recycler view at once, so it can toggle touch handling
     * on it.
     */
    override var callback: Callback?
        get() = super.callback
        set(value) {
            super.callback = value
            value?.toggleRecyclerViewTouch(recyclerView)
        }

    class Adapter(val context: Context,
                  val shortVideoMode: Boolean) : RecyclerView.Adapter<VH>() {
        /**
         * 17dp is only a starting value; init replaces it right away through calculateFontSize.
         */
        private var fontSizeFollowReader: Int = dip(context, 17)
        val ITEM_TYPE_LOADING_INIT = 1// 初始的加载。
        val ITEM_TYPE_LOADING_MORE = 2 // 尾部的可加载。
        val ITEM_TYPE_LOADING_FINISH = 3 // 尾部加载的完成提示。
        val ITEM_TYPE_EMPTY = 4
        val ITEM_TYPE_PRAISE = 5

        var mReview: ReviewWithExtra? = null
        var loadMoreAction: ((VH, ReviewWithExtra) -> Unit)? = null
        var onItemClick: ((User) -> Unit)? = null

        var isLoadFailed: Boolean = false

        init {
            calculateFontSize()
        }

        private fun calculateFontSize() {
            val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
            // Any stored size outside 0..11 falls back to 0.
            val fontSizeSetting = if (setting.fontSize >= 0 && setting.fontSize < 12) setting.fontSize else 0
            // Rows use the reader font minus 3dp, but never less than 14. Example: 16 px minus 9
            // px (3dp at 3x density) gives 7, so 14 is used.
            fontSizeFollowReader = Math.max(FontSizeService.getFontSizeInPx(fontSizeSetting, false) -
                    dip(context, 3), 14)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // Only loading rows are clickable, so only they get a retry action; all other rows
            // have their click action cleared.
            val clickable: Boolean
            val itemView = when (viewType) {
                ITEM_TYPE_LOADING_INIT, ITEM_TYPE_LOADING_MORE -> {
                    clickable = true
                    ReviewDetailLoadingItemView(parent.context, shortVideoMode)
                }
                ITEM_TYPE_PRAISE -> {
                    clickable = false
                    StoryDetailUserItemView(parent.context, shortVideoMode, fontSizeFollowReader)
                }
                ITEM_TYPE_EMPTY -> {
                    clickable = false
                    ReviewDetailEmptyItemView(parent.context, shortVideoMode, fontSizeFollowReader).apply {
                        setText("暂无点赞")
                    }
                }
                else -> {
                    clickable = false
                    View(parent.context)
                }
            }
            return VH(itemView).apply {
                if (clickable) {
                    itemView.isClickable = true
                    itemClickAction = { holder ->
                        if (mReview != null && itemView is ReviewDetailLoadingItemView) {
                            // A tap does something only after a failed load: it clears the flag,
                            // shows the normal loading state and asks for the same review's likes
                            // again.
                            if (isLoadFailed) {
                                isLoadFailed = false
                                itemView.showError(false, true)
                                loadMoreAction?.invoke(holder, mReview!!)
                            }
                        }
                    }
                } else {
                    itemView.isClickable = false
                    itemClickAction = null
                }
            }
        }

        /**
         * When likes are loaded there are likes.size rows plus one trailing row; otherwise there
         * is a single status row. Example: 20 of 50 likes loaded gives 21 rows, with positions
         * 0..19 as users and 20 as "load more".
         */
        override fun getItemCount(): Int {
            return if (mReview == null) {
                1
            } else if (mReview!!.likesCount == 0) {
                1
            } else if (mReview!!.likes == null) {
                1
            } else {
                mReview!!.likes.size + 1
            }
        }

        override fun getItemViewType(position: Int): Int =
                when {
                    mReview == null -> {
                        ITEM_TYPE_LOADING_INIT
                    }
                    mReview!!.likesCount == 0 -> {
                        ITEM_TYPE_EMPTY
                    }
                    // likesCount is above 0 but nothing is loaded yet; getItemCount then gives
                    // likes.size + 1 = 1, so the only row is this loading row.
                    mReview!!.likes == null || mReview!!.likes.isEmpty() -> {
                        ITEM_TYPE_LOADING_INIT // 有点赞，列表为空的时候显示，点赞加载中
                    }
                    position < mReview!!.likes.size -> {
                        // 展示喜欢
                        ITEM_TYPE_PRAISE
                    }
                    else -> {
                        // 当前加载的个数达到了总数
                        if (mReview!!.likes.size >= mReview!!.likesCount) {
                            // This case is reached only at position likes.size, the trailing row.
                            ITEM_TYPE_LOADING_FINISH
                        } else {
                            ITEM_TYPE_LOADING_MORE // 可加载的。
                        }
                    }
                }

        fun setReview(review: ReviewWithExtra) {
            this.mReview = review
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val itemView = holder.itemView
            // User rows exist only at positions below likes.size, so the position is a valid index
            // into likes.
            if (itemView is StoryDetailUserItemView) {
                itemView.render(
                        mReview!!.likes[position])
            } else if (itemView is ReviewDetailLoadingItemView) {
                // The loading row shows whatever the current failure flag says, including after
                // setLoadFailed redraws it.
                itemView.showError(isLoadFailed, true)
            }
        }

        override fun onViewAttachedToWindow(holder: VH) {
            super.onViewAttachedToWindow(holder)
            // The next page is asked for when the trailing "load more" row becomes visible. After
            // a failure this is suppressed, so a failing request is not repeated by scrolling, and
            // only a tap retries.
            if (holder.itemView is ReviewDetailLoadingItemView &&
                    holder.itemViewType == ITEM_TYPE_LOADING_MORE &&
                    mReview != null) {
                if (!isLoadFailed) {
                    loadMoreAction?.invoke(holder, mReview!!)
                }
            }
        }

        fun setLoadFailed() {
            this.isLoadFailed = true
            // The last position is always the trailing or single status row, so only that row is
            // redrawn.
            notifyItemChanged(itemCount - 1)
        }
    }
}
