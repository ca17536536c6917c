/*
 * Adds one likes row under a review that has at least one like, and binds it to a reused or new
 * ReviewItemLikeView. A tap on the all-likes area opens the review detail through
 * ReviewEventHelper with the review's data index. Press changes and item clicks go to mListener
 * when it is set, and avatar clicks do nothing.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemLikeView;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public class LikeAreaItemRender extends BaseReviewListItemRender {
    public LikeAreaItemRender() {
        super(ReviewItemAdapter.ItemViewType.LIKE_AREA.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // A zero or negative like count gives no row, and any positive count gives exactly one.
        // For example, 12 likes still give 1.
        return review.getLikesCount() > 0 ? 1 : 0;
    }

    @Override
    public View getView(View convertView, int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemLikeView view;
        if (convertView != null && convertView instanceof ReviewItemLikeView) {
            view = (ReviewItemLikeView) convertView;
        } else {
            view = new ReviewItemLikeView(mHolder.getMContext());
        }
        ReviewItemLikeView.ReviewLikeAreaListener listener = new ReviewItemLikeView.ReviewLikeAreaListener() {
            @Override
            public void notifyPressStateChange(boolean pressed, IReviewItemViewArea view) {
                if (mListener != null) mListener.onItemPressStateChange(pressed, view);
            }

            @Override
            public void onAvatarClick(User user) {

            }

            @Override
            public void onAllLikeClick() {
                ReviewEventHelper.INSTANCE.goToReviewDetail(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) mListener.onReviewItemClick(itemInfo.getIndexOfData());
            }
        };
        // The listener is replaced on every bind, so its callbacks use this row's itemInfo and not
        // the one from the view's previous use.
        view.setListener(listener);
        view.displayData(review);
        return view;
    }
}
