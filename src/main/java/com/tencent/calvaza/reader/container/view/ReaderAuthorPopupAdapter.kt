/*
 * Turns a list of reviews into flat rows for a RecyclerView in the reader's author popup. Each
 * review row is followed by rows for its comments, plus one "more" row when the comments go past a
 * cap. Assigning mReviewData reverses the list and rebuilds three lookups keyed by row position:
 * view type, review index and comment index. It then refreshes the whole list. Binding uses those
 * lookups to find the review or comment for a row and connects the row's clicks to the callbacks
 * set on the adapter, and rows that support theming are re-themed each time they attach.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.recyclerview.VH
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReaderAuthorPopupAdapter(
    var context: Context
): RecyclerView.Adapter<VH>() {
    /**
     * Holds the reviews in the reverse of the order assigned; every row lookup indexes into this
     * reversed list, so the first assigned review is shown last.
     */
    var mReviewData:List<ReviewWithExtra> = ArrayList()
        set(value) {
            field = value.reversed()
            // The lookups must be rebuilt before notifyDataSetChanged, because the refresh that
            // follows reads getItemCount and getItemViewType from them.
            updateAdapterInfo(field)
            notifyDataSetChanged()
        }

    /**
     * Caps comment rows per review; any further comments are only reachable through the more row.
     */
    private val mMaxCommentSize = 20
    private var mItemCount = 0
    var onClickPraise: ((review: ReviewWithExtra) -> Unit)? = null
        private set

    fun setOnClickPraise(onClickPraise: ((review: ReviewWithExtra) -> Unit)?) {
        this.onClickPraise = onClickPraise
    }
    var onClickComment: ((review: ReviewWithExtra, pos: Int) -> Unit)? = null
        private set

    fun setOnClickComment(onClickComment: ((review: ReviewWithExtra, pos: Int) -> Unit)?) {
        this.onClickComment = onClickComment
    }
    /**
     * Both maps are keyed by row position; CommentIndexArray holds -1 on review and more rows,
     * where no comment is ever read.
     */
    private var ReviewIndexArray = SparseArray<Int>()
    private var CommentIndexArray = SparseArray<Int>()
    private var mItemViewTypeArray = ArrayList<Int>()
    var onClickMore: ((review: ReviewWithExtra) -> Unit)? = null
        private set

    fun setOnClickMore(onClickMore: ((review: ReviewWithExtra) -> Unit)?) {
        this.onClickMore = onClickMore
    }
    var onClickReaderBubble: ((review: ReviewWithExtra, comment: Comment?, pos: Int) -> Unit)? = null
        private set

    fun setOnClickReaderBubble(onClickReaderBubble: ((review: ReviewWithExtra, comment: Comment?, pos: Int) -> Unit)?) {
        this.onClickReaderBubble = onClickReaderBubble
    }

    var onClickReview: ((review: ReviewWithExtra) -> Unit)? = null
        private set

    fun setOnClickReview(onClickReview: ((review: ReviewWithExtra) -> Unit)?) {
        this.onClickReview = onClickReview
    }
    var onClickUserAvatar: ((user: User) -> Unit)? = null
        private set

    fun setOnClickUserAvatar(onClickUserAvatar: ((user: User) -> Unit)?) {
        this.onClickUserAvatar = onClickUserAvatar
    }

    // Flattens the reviews into rows: the review, up to mMaxCommentSize of its comments
    // (last comment first), then a "more" row when comments were cut off.
    private fun updateAdapterInfo(dataList: List<ReviewWithExtra>?) {
        ReviewIndexArray = SparseArray<Int>()
        CommentIndexArray = SparseArray<Int>()
        mItemCount = 0
        mItemViewTypeArray = ArrayList<Int>()
        // Example: with two reviews where the first has 22 comments and the second none, row 0 is
        // review 0, rows 1 to 20 are comments 21 down to 2, row 21 is the more row and row 22 is
        // review 1, so mItemCount ends at 23.
        var reviewIndex = 0
        dataList?.forEach { reviewWithExtra ->
            mItemViewTypeArray.add(mItemCount, ReviewDetailPopup.ITEMTYPE.TYPE_AUTHOR_REVIEW.index)
            ReviewIndexArray.append(mItemCount, reviewIndex)
            CommentIndexArray.append(mItemCount, -1)
            mItemCount++
            var commentList = reviewWithExtra.comments
            // A null comment list, like an empty one, produces only the review row.
            commentList?.apply {
                var count = commentList.size
                var i = 0
                while (i < count && i < mMaxCommentSize) {
                    mItemViewTypeArray.add(mItemCount, ReviewDetailPopup.ITEMTYPE.TYPE_USER_COMMENT.index)
                    ReviewIndexArray.append(mItemCount, reviewIndex)
                    // count - 1 - i walks backwards from the last comment, so with 5 comments the
                    // rows map to indices 4, 3, 2, 1, 0.
                    CommentIndexArray.append(mItemCount, count - 1 - i)
                    mItemCount++
                    i++
                }
                if (count > mMaxCommentSize) {
                    mItemViewTypeArray.add(mItemCount, ReviewDetailPopup.ITEMTYPE.TYPE_COMMENT_MORE.index)
                    ReviewIndexArray.append(mItemCount, reviewIndex)
                    CommentIndexArray.append(mItemCount, -1)
                    mItemCount++
                }
            }
            reviewIndex++
        }
    }

    override fun getItemCount(): Int {
        return mItemCount
    }

    override fun getItemViewType(position: Int): Int {
        return mItemViewTypeArray[position]
    }

    /**
     * Replaces every review whose reviewId matches. The copy is reversed before assigning because
     * the setter reverses again, so stored [C, B, A] becomes [A, B, C] and then [C, B, A], which
     * keeps the row order.
     */
    fun updateDataReview(review: ReviewWithExtra) {
        var reviewList = ArrayList(mReviewData)
        reviewList.forEachIndexed { index, reviewWithExtra ->
            if (reviewWithExtra.reviewId == review.reviewId) {
                reviewList[index] = review
            }
        }
        mReviewData = reviewList.reversed()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val itemView = holder.itemView
        // Branches on the concrete view class made in onCreateViewHolder; a plain View from an
        // unknown type matches no branch and stays unbound.
        if (itemView is ReaderAuthorPopupReviewItem) {
            itemView.render(mReviewData[ReviewIndexArray.get(position)])
            itemView.onClickPraise = onClickPraise
            // The pos passed to onClickComment and onClickReaderBubble is the row position
            // captured when this row was bound.
            itemView.setOnClickComment {
                onClickComment?.invoke(it, position)
            }
            itemView.onClickReview = onClickReview
            itemView.setOnClickAvatar {
                onClickUserAvatar?.invoke(it)
            }
        } else if (itemView is ReaderAuthorPopupCommentView) {
            itemView.render(mReviewData[ReviewIndexArray.get(position)].comments[CommentIndexArray.get(position)])
            itemView.setOnClickBubble {
                onClickReaderBubble?.invoke(mReviewData[ReviewIndexArray.get(position)], it,position)
            }
            itemView.onClickUser = onClickUserAvatar
        }else if (itemView is ReaderAuthorPopupCommentMore) {
            itemView.render(mReviewData[ReviewIndexArray.get(position)])
            itemView.onClickMore = onClickMore
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view: View
        if (viewType == ReviewDetailPopup.ITEMTYPE.TYPE_AUTHOR_REVIEW.index) {
            view = ReaderAuthorPopupReviewItem(context).apply {
                updateTheme(ThemeManager.getInstance().currentThemeResId)
            }
        } else if (viewType == ReviewDetailPopup.ITEMTYPE.TYPE_USER_COMMENT.index) {
            view = ReaderAuthorPopupCommentView(context)
        }else if (viewType == ReviewDetailPopup.ITEMTYPE.TYPE_COMMENT_MORE.index){
            view = ReaderAuthorPopupCommentMore(context).apply {
                // Full-width parameters let the more row centre its pill across the list.
                layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
            }
        } else {
            view = View(context)
        }
        return VH(view)
    }

    /**
     * Each item view that implements ThemeViewInf takes the current theme on every attach, so a
     * theme change made while a row was off screen shows once the row returns.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        val itemView = holder.itemView
        if (itemView is ThemeViewInf) {
            itemView.updateTheme(ThemeManager.getInstance().currentThemeResId)
        }
    }
}

/** The call form of [ReaderAuthorPopupAdapter.mReviewData], as `setMReviewData(list)`. */
fun ReaderAuthorPopupAdapter.setMReviewData(mReviewData: List<ReviewWithExtra>) {
    this.mReviewData = mReviewData
}
