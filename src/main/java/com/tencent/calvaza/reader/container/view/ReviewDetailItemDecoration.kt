/*
 * Insets every item of a review detail list by the same left and right margin and picks its top
 * gap from its adapter position and view type, so the first item sits flush and author reviews are
 * spaced further apart than comments and the more row.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.eink.R
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

/**
 * Defaults are a horizontal inset from a dimension resource, 32dp above author reviews and 16dp
 * above comments and the more row.
 */
class ReviewDetailItemDecoration(
		var context: Context,
		val itemHor: Int = context.dimen(R.dimen.author_review_list_item_hor),
		val reviewTop: Int = context.dip(32),
		val commentTop: Int = context.dip(16),
		val moreTop: Int = context.dip(16)) : RecyclerView.ItemDecoration() {

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		super.getItemOffsets(outRect, view, parent, state)
		val position = parent.getChildViewHolder(view).adapterPosition
		val holder = parent.getChildViewHolder(view)
		val top = when {
			position == 0 -> 0
			holder.itemViewType == ReviewDetailPopup.ITEMTYPE.TYPE_AUTHOR_REVIEW.index -> reviewTop        //书评top 32dp
			holder.itemViewType == ReviewDetailPopup.ITEMTYPE.TYPE_USER_COMMENT.index -> commentTop    //评论  top 16dp
			holder.itemViewType == ReviewDetailPopup.ITEMTYPE.TYPE_COMMENT_MORE.index -> moreTop       //评论  top 16dp
			else -> commentTop
		}
		// The bottom stays 0, so the space between two items is the lower item's top value alone;
		// for example, a comment below a review gets 16dp.
		outRect.set(itemHor, top, itemHor, 0)
	}
}
