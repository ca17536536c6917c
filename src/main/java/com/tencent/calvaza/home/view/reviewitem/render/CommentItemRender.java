/*
 * Renders the comment rows under a review, one row per comment as counted by
 * ReviewListItemViewHelper.commentSize. getView binds a reused or new ReviewItemCommentView to the
 * review and its ReviewItemInfo. Clicks become ReviewEventHelper calls keyed by the review's data
 * index. Tapping one of the logged-in user's own comments opens a dialog, while tapping anyone
 * else's opens the comment editor positioned below the comment view.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.account.AccountManager;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemCommentView;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public class CommentItemRender extends BaseReviewListItemRender {
    public CommentItemRender() {
        super(ReviewItemAdapter.ItemViewType.COMMENT.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        return ReviewListItemViewHelper.commentSize(review);
    }

    @Override
    public View getView(View convertView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemCommentView view;
        if (convertView != null && convertView instanceof ReviewItemCommentView) {
            view = (ReviewItemCommentView) convertView;
        } else {
            view = new ReviewItemCommentView(mHolder.getMContext());
        }

        // Captured once at bind time, so every callback from this bind refers to the same review
        // index even though it fires later.
        final int targetReviewPosition = itemInfo.getIndexOfData();

        // Kept so the editor's anchor is computed from the comment view's layout at click time
        // rather than at bind time.
        final View calView = view.getCommentView();
        ReviewItemCommentView.CommentAreaListener listener = new ReviewItemCommentView.CommentAreaListener() {
            @Override
            public void notifyPressStateChange(boolean pressed, IReviewItemViewArea view) {
                if (mListener != null) mListener.onItemPressStateChange(pressed, view);
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) mListener.onReviewItemClick(itemInfo.getIndexOfData());
            }

            @Override
            public void onClickAuthor(int commentIndex, int viewTag) {
                // The comment index and view tag reported by the view are passed through
                // unchanged.
                ReviewEventHelper.INSTANCE.showAuthor(mHolder.getMObservable(), targetReviewPosition, commentIndex, viewTag);
            }

            @Override
            public void onClickComment(ReviewItemCommentView itemView, int indexOfList) {
                // Ignores an index beyond the review's current comment list, which is read at
                // click time. For example, with 2 comments an index of 2 returns without doing
                // anything.
                if (indexOfList >= review.getComments().size()) return;
                // Compares the comment author's user vid with the logged-in account's vid. A match
                // means the user tapped their own comment, which opens the dialog instead of the
                // editor.
                if (review.getComments().get(indexOfList)
                        .getAuthor()
                        .getUserVid()
                        .equals(AccountManager.getInstance().getCurrentLoginAccount().getVid())) {
                    ReviewEventHelper.INSTANCE.showDialog(mHolder.getMObservable(), targetReviewPosition, indexOfList);
                } else {
                    // The anchor is the comment view's bottom edge in its parent's coordinates.
                    // For example, a top of 120 and a height of 40 give 160.
                    int top = calView.getTop() + calView.getHeight();
                    ReviewEventHelper.INSTANCE.showCommentEditor(mHolder.getMObservable(), targetReviewPosition, indexOfList, position, top);
                }
            }

            @Override
            public void onLongClickComment(int indexOfList) {
                // A long press opens the same dialog as tapping one's own comment, whoever wrote
                // the comment.
                ReviewEventHelper.INSTANCE.showDialog(mHolder.getMObservable(), targetReviewPosition, indexOfList);
            }
        };
        view.setListener(listener);
        view.displayData(review, itemInfo);
        return view;
    }
}
