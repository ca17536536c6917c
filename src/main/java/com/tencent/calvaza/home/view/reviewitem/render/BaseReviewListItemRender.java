package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.home.view.reviewitem.BaseArgumentHolder;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.review.model.ReviewWithExtra;

/**
 * Draws one part of a review in the review list (its content, book, quote, comments ...): how many
 * rows the part takes for a review, and each row's view. The item adapter hands every render the
 * list's argument holder (context, event subject, UI config) and, on each bind, the listener for
 * clicks and press states.
 */
public abstract class BaseReviewListItemRender {
    private final int mItemViewType;
    protected BaseArgumentHolder mHolder;
    protected ItemRenderListener mListener;

    /** [itemViewType] is the part's ItemViewType ordinal in the review item adapter. */
    public BaseReviewListItemRender(int itemViewType) {
        mItemViewType = itemViewType;
    }

    public int getItemViewType() {
        return mItemViewType;
    }

    public void setHolder(BaseArgumentHolder holder) {
        mHolder = holder;
    }

    public void setListener(ItemRenderListener listener) {
        mListener = listener;
    }

    /** Rows this part takes for [review]; 0 leaves it out. */
    public abstract int getCount(ReviewWithExtra review);

    /** The row at [position] of the list, reusing [view] when it is of this part's kind. */
    public abstract View getView(View view, int position, ReviewWithExtra review, ReviewItemInfo itemInfo);
}
