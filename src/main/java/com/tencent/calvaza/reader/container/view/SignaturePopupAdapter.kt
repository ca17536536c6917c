/*
 * Feeds the signature popup's list with an author header row followed by one row per review from
 * data. Row 0 shows the first review's author, and each later row shows the review one index
 * earlier. Click callbacks are passed into the item views when the rows are created.
 */
package com.tencent.calvaza.reader.container.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.recyclerview.VH

internal class SignaturePopupAdapter : RecyclerView.Adapter<VH>() {

    /**
     * These callbacks are copied into each item view in onCreateViewHolder. Assign them before the
     * list creates views, because reassigning them later does not reach rows that already exist.
     */
    var onClickAvatar: ((User) -> Unit)? = null
    var onClickPraise: ((ReviewWithExtra) -> Unit)? = null
    var onClickComment: ((ReviewWithExtra) -> Unit)? = null
    var onClickReview: ((ReviewWithExtra) -> Unit)? = null

    private val mReviews = mutableListOf<ReviewWithExtra>()

    override fun getItemCount(): Int {
        // The count is the header plus one row per review, so 3 reviews give 4 rows. An empty list
        // gives no header either.
        return if (mReviews.isNotEmpty()) mReviews.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_TYPE_AUTHOR
            else -> ITEM_TYPE_NORMAL
        }
    }

    var data: List<ReviewWithExtra>
        get() = mReviews
        set(reviews) {
            mReviews.clear()
            mReviews.addAll(reviews)
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: VH, position: Int) {
        when (val itemView = holder.itemView) {
            is ReaderSignaturePopupReviewItem -> {
                // Position 1 maps to review 0 because row 0 is the header.
                itemView.render(mReviews[position - 1])
            }
            is ReaderSignaturePopupInfoItemView -> {
                itemView.render(mReviews[0].author)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val context = parent.context

        return if (viewType == ITEM_TYPE_NORMAL) {
            val view = ReaderSignaturePopupReviewItem(context)
            view.onClickPraise = onClickPraise
            view.onClickComment = onClickComment
            view.onClickReview = onClickReview

            VH(view)
        } else {
            val view = ReaderSignaturePopupInfoItemView(context)
            view.onClickAvatar = onClickAvatar

            VH(view)
        }
    }

    companion object {
        val ITEM_TYPE_AUTHOR = 1
        val ITEM_TYPE_NORMAL = 2
    }
}
