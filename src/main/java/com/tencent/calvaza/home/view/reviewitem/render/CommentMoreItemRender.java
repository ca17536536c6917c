/*
 * Adds a single "all comments" row under a review when ReviewListItemViewHelper.isShowAllComments
 * allows it, and binds it to a reused or new ReviewItemAllCommentView. Tapping the all-comments
 * area opens the review detail through ReviewEventHelper. Press changes and general item clicks go
 * to mListener when one is set.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemAllCommentView;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public class CommentMoreItemRender extends BaseReviewListItemRender {
    public CommentMoreItemRender() {
        super(ReviewItemAdapter.ItemViewType.COMMENT_MORE.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // Gives at most one row per review, never one per comment.
        return ReviewListItemViewHelper.isShowAllComments(review) ? 1 : 0;
    }

    @Override
    public View getView(View convertView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemAllCommentView allCommentView;
        if (convertView != null && convertView instanceof ReviewItemAllCommentView) {
            allCommentView = (ReviewItemAllCommentView) convertView;
        } else {
            allCommentView = new ReviewItemAllCommentView(mHolder.getMContext());
        }
        // A new anonymous listener is set on each bind so that it captures the current itemInfo
        // rather than one from the view's earlier use.
        allCommentView.setAllCommentListener(new ReviewItemAllCommentView.AllCommentListener() {
            @Override
            public void notifyPressStateChange(boolean pressed, IReviewItemViewArea view) {
                if (mListener != null) mListener.onItemPressStateChange(pressed, view);
            }

            @Override
            public void onClickAllComment() {
                // Navigates by the review's data index, so the event names the review, not this
                // row within it.
                ReviewEventHelper.INSTANCE.goToReviewDetail(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) mListener.onReviewItemClick(itemInfo.getIndexOfData());
            }
        });
        allCommentView.displayData(review);
        return allCommentView;
    }
}
