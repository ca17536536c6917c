/*
 * Builds the list row for a review of type 16 or 18. getCount decides whether the row appears.
 * getView binds a ReviewItemMPContentView and routes its taps to ReviewEventHelper, a delete
 * confirmation dialog, a copy dialog or the shared item listener. Taps on the content and on the
 * check area open the same review detail. Taps on the user action and on the avatar both open the
 * author.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBaseContentView;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemMPContentView;
import com.tencent.weread.qr.R;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public class MPContentItemRender extends BaseReviewListItemRender {
    public MPContentItemRender() {
        super(ReviewItemAdapter.ItemViewType.MP_CONTENT.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // A review adds exactly one row only when its type is 16 or 18; every other type yields 0,
        // so this render draws nothing for it.
        return review.getType() == 16 || review.getType() == 18 ? 1 : 0;
    }

    @Override
    public View getView(View contentView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemMPContentView resultView;
        // A recycled view is reused only when it is already the MP content view; a null or
        // differently typed view gets a fresh instance built from the holder's context and UI
        // config.
        if (contentView != null && contentView instanceof ReviewItemMPContentView) {
            resultView = (ReviewItemMPContentView) contentView;
        } else {
            resultView = new ReviewItemMPContentView(mHolder.getMContext(), mHolder.getMReviewUIConfig());
        }

        // The listener is replaced on every bind, even for a reused view, because it captures this
        // call's itemInfo. Keeping the old one would send deletes, author taps and item clicks to
        // the index of the review the view showed before.
        resultView.setAreaListener(new ReviewItemBaseContentView.ReviewContentAreaListener() {
            @Override
            public void onClickContent(ReviewWithExtra review) {
                ReviewEventHelper.INSTANCE.goToReviewDetail(mHolder.getMObservable(), review);
            }

            @Override
            public void onClickDelete() {
                // Deletion waits for confirmation: cancel only dismisses, while the confirm action
                // deletes by itemInfo's data index and then dismisses.
                new QMUIDialog.MessageDialogBuilder(mHolder.getMContext())
                        .setTitle(com.tencent.calvaza.eink.R.string.remind)
                        .setMessage(com.tencent.calvaza.eink.R.string.review_sure_delete)
                        .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(R.string.sure, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                ReviewEventHelper.INSTANCE.deleteReview(mHolder.getMObservable(), itemInfo.getIndexOfData());
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void onClickCheck(ReviewWithExtra review) {
                ReviewEventHelper.INSTANCE.goToReviewDetail(mHolder.getMObservable(), review);
            }

            @Override
            public void onLongClickContent(String content) {
                ReviewUIHelper.INSTANCE.showCopyDialog(mHolder.getMContext(), content);
            }

            @Override
            public void onClick1UserAction() {
                ReviewEventHelper.INSTANCE.showAuthor(mHolder.getMObservable(), itemInfo.getIndexOfData(), -1, -1);
            }

            @Override
            public void onClickAvatar() {
                ReviewEventHelper.INSTANCE.showAuthor(mHolder.getMObservable(), itemInfo.getIndexOfData(), -1, -1);
            }

            @Override
            public void notifyPressStateChange(boolean isPress, IReviewItemViewArea viewArea) {
                // With no listener set, press-state changes and item clicks are dropped silently.
                if (mListener != null) {
                    mListener.onItemPressStateChange(isPress, viewArea);
                }
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) {
                    mListener.onReviewItemClick(itemInfo.getIndexOfData());
                }
            }
        });

        // Data is bound on every call, so a reused view shows the current review rather than its
        // previous one.
        resultView.displayData(review);

        return resultView;
    }

}
