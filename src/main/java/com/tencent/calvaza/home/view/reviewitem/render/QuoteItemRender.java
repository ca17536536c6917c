/*
 * Builds the quote row that shows a review's referenced content. It maps taps inside that row to
 * book detail, the referenced review's detail, the lecture list, comic thumbnail clicks and item
 * clicks. getCount gates the row on AudioUIHelper and on the referenced review's type, and getView
 * recycles the quote view, rebinds its listener and displays the review.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBookCoverAudioPlayView;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemQuoteView;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.ReviewHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.toastutil.Toasts;

public class QuoteItemRender extends BaseReviewListItemRender {
    public QuoteItemRender() {
        super(ReviewItemAdapter.ItemViewType.QUOTE.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // Reviews for which isDirectGoLectureList holds never get a quote row; no reference is
        // examined for them.
        if (AudioUIHelper.isDirectGoLectureList(review)) {
            return 0;
        } else {
            // Otherwise one row appears when hasRefReview is true and the referenced review is
            // either null or not of type 19; a referenced review of type 19 hides the row.
            return ReviewListItemViewHelper.hasRefReview(review) && (review.getRefReview() == null || review.getRefReview().getType() != 19) ? 1 : 0;
        }
    }

    @Override
    public View getView(View contentView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemQuoteView resultView;
        if (contentView != null && contentView instanceof ReviewItemQuoteView) {
            resultView = (ReviewItemQuoteView) contentView;
        } else {
            resultView = new ReviewItemQuoteView(mHolder.getMContext(), mHolder.getMReviewUIConfig());
        }

        resultView.setAreaListener(new ReviewItemQuoteView.QuoteAreaListener() {

            @Override
            public void gotoArticleBook(ReviewWithExtra review) {

            }

            @Override
            public void onClickBookInfoContainer() {
                ReviewEventHelper.INSTANCE.showBookDetail(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void onClickReviewQuoteContainer(ReviewWithExtra review, ReviewWithExtra refReview) {
                // Opens the referenced review, not the outer one, so the click leads to the quoted
                // content.
                ReviewEventHelper.INSTANCE.goRefReviewDetail(mHolder.getMObservable(), refReview);
            }

            @Override
            public void onClickLecture(ReviewWithExtra review) {
                // A sold-out review only shows a toast and does not open the lecture list.
                if (ReviewHelper.INSTANCE.isSoldOut(review)) {
                    Toasts.INSTANCE.s("该讲书已下架");
                } else {
                    ReviewEventHelper.INSTANCE.goLectureList(mHolder.getMObservable(), review);
                }

            }

            @Override
            public void onCLickLectureCover(ReviewWithExtra review, ReviewItemBookCoverAudioPlayView coverAudioPlayView) {

            }

            @Override
            public void notifyPressStateChange(boolean isPress, IReviewItemViewArea viewArea) {
                if (mListener != null) {
                    mListener.onItemPressStateChange(isPress, viewArea);
                }
            }

            @Override
            public void onClickComicThumb(ReviewWithExtra review) {
                // Comic thumbnail taps go only to the item listener and are ignored when none is
                // set.
                if (mListener != null) {
                    mListener.onComicThumbClick(review);
                }
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) {
                    mListener.onReviewItemClick(itemInfo.getIndexOfData());
                }
            }

        });

        // Displayed after the listener is set on every call, so a reused view shows the current
        // review.
        resultView.displayData(review);

        return resultView;
    }

}
