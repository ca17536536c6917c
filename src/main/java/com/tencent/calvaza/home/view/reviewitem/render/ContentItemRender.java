/*
 * Builds the main content row of a review and wires up its interactions. getCount gives one row
 * for every review except type 16, and getView reuses or creates a ReviewItemContentView set up
 * with the holder's UI config. Avatar and user-action taps open the author, and content and check
 * taps open the review detail. A long press offers to copy the text, and delete asks for
 * confirmation in a QMUI dialog before the delete event is sent.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBaseContentView;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemContentView;
import com.tencent.weread.qr.R;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.ReviewUIHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;

public class ContentItemRender extends BaseReviewListItemRender {

    public ContentItemRender() {
        super(ReviewItemAdapter.ItemViewType.CONTENT.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // review is dereferenced without a null check, so callers must pass a non-null review.
        return review.getType() == 16 ? 0 : 1;
    }

    @Override
    public View getView(View convertView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemContentView contentView;
        if (convertView != null && convertView instanceof ReviewItemContentView) {
            contentView = (ReviewItemContentView) convertView;
        } else {
            contentView = new ReviewItemContentView(mHolder.getMContext(), mHolder.getMReviewUIConfig());
        }

        ReviewItemBaseContentView.ReviewContentAreaListener listener = new ReviewItemBaseContentView.ReviewContentAreaListener() {
            @Override
            public void notifyPressStateChange(boolean pressed, IReviewItemViewArea view) {
                if (mListener != null) mListener.onItemPressStateChange(pressed, view);
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) mListener.onReviewItemClick(itemInfo.getIndexOfData());
            }

            @Override
            public void onClickAvatar() {
                // Passes -1 for both the comment index and the view tag, where comment rows pass
                // real values. Avatar taps and user-action taps take this same path.
                ReviewEventHelper.INSTANCE.showAuthor(mHolder.getMObservable(), itemInfo.getIndexOfData(), -1, -1);
            }

            @Override
            public void onClick1UserAction() {
                ReviewEventHelper.INSTANCE.showAuthor(mHolder.getMObservable(), itemInfo.getIndexOfData(), -1, -1);
            }

            @Override
            public void onClickCheck(ReviewWithExtra review) {
                // Check and content taps navigate with the review object the view hands back
                // rather than by data index.
                ReviewEventHelper.INSTANCE.goToReviewDetail(mHolder.getMObservable(), review);
            }

            @Override
            public void onClickContent(ReviewWithExtra review) {
                ReviewEventHelper.INSTANCE.goToReviewDetail(mHolder.getMObservable(), review);
            }

            @Override
            public void onLongClickContent(final String content) {
                // content is the text the view reports for the long press. It is shown in the copy
                // dialog using the holder's context.
                ReviewUIHelper.INSTANCE.showCopyDialog(mHolder.getMContext(), content);
            }

            @Override
            public void onClickDelete() {
                // Nothing is deleted here directly: the confirm action is the only route to
                // deleteReview, and cancel only dismisses the dialog. The title and message come
                // from the eink R class, and the action labels from the qr R class.
                final QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mHolder.getMContext())
                        .setTitle(com.tencent.calvaza.eink.R.string.remind)
                        .setMessage(com.tencent.calvaza.eink.R.string.review_sure_delete)
                        .addAction(R.string.cancel, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        }).addAction(R.string.sure, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                // Uses the data index captured for this row at bind time, and
                                // sends the delete event before dismissing the dialog.
                                ReviewEventHelper.INSTANCE.deleteReview(mHolder.getMObservable(), itemInfo.getIndexOfData());
                                dialog.dismiss();
                            }
                        });

                // show builds and displays the dialog. Nothing happens to the review until the
                // user picks the second action.
                builder.show();
            }
        };
        contentView.setAreaListener(listener);
        contentView.displayData(review);
        return contentView;
    }
}
