/*
 * Decides whether a review row gets a book-info block, and builds that block's view. getCount
 * returns 0 or 1. getView reuses the recycled view when it is a ReviewItemBookInfoView and
 * otherwise creates one from the holder's context and UI config. Press changes and plain item
 * clicks from the view go to the shared mListener when one is set. Book-detail and chapter taps go
 * to ReviewEventHelper with the review's data index.
 */
package com.tencent.calvaza.home.view.reviewitem.render;

import android.view.View;

import com.tencent.calvaza.audio.view.AudioUIHelper;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemAdapter;
import com.tencent.calvaza.home.view.reviewitem.ReviewItemInfo;
import com.tencent.calvaza.home.view.reviewitem.ReviewListItemViewHelper;
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea;
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemBookInfoView;
import com.tencent.calvaza.review.ReviewEventHelper;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.review.view.item.ReviewLocation;

public class BookItemRender extends BaseReviewListItemRender {

    public BookItemRender() {
        // Registers under the BOOK view type's ordinal, so this block's adapter view type follows
        // the enum's order.
        super(ReviewItemAdapter.ItemViewType.BOOK.ordinal());
    }

    @Override
    public int getCount(ReviewWithExtra review) {
        // Null reviews get no book block, and neither do reviews for which
        // AudioUIHelper.isDirectGoLectureList holds or type 14 reviews. The null test comes first
        // because the later checks call into review.
        if (review == null
                || AudioUIHelper.isDirectGoLectureList(review)
                || review.getType() == 14) {
            return 0;
        }
        // On the book detail screen the block is suppressed whatever the review contains.
        if (mHolder.getMReviewUIConfig().getReviewLocation() == ReviewLocation.REVIEW_BOOK_DETAIL) {
            return 0;
        }
        // Type 1 reviews whose book is a comic are excluded as well.
        if (review.getType() == 1 && BookHelper.INSTANCE.isComicBook(review.getBook())) {
            return 0;
        }

        // Otherwise one block is shown only when the review has a book, has no referenced review
        // and is not type 9. For example, a type 2 review with a book and no referenced review
        // gives 1.
        return ReviewListItemViewHelper.hasBook(review)
                && !ReviewListItemViewHelper.hasRefReview(review)
                && review.getType() != 9
                ? 1 : 0;
    }

    @Override
    public View getView(View convertView, final int position, final ReviewWithExtra review, final ReviewItemInfo itemInfo) {
        final ReviewItemBookInfoView bookInfoView;
        // A recycled view of another class is dropped and a new one is built, so the cast only
        // ever sees a ReviewItemBookInfoView.
        if (convertView != null && convertView instanceof ReviewItemBookInfoView) {
            bookInfoView = (ReviewItemBookInfoView) convertView;
        } else {
            bookInfoView = new ReviewItemBookInfoView(mHolder.getMContext(), mHolder.getMReviewUIConfig());
        }
        // A new listener is built on every bind so its callbacks capture this row's itemInfo. A
        // listener left on a recycled view would report the index of the row the view showed
        // before.
        ReviewItemBookInfoView.BookInfoAreaListener listener = new ReviewItemBookInfoView.BookInfoAreaListener() {
            @Override
            public void notifyPressStateChange(boolean pressed, IReviewItemViewArea view) {
                if (mListener != null) mListener.onItemPressStateChange(pressed, view);
            }

            @Override
            public void onClickBookInfoContainer() {
                ReviewEventHelper.INSTANCE.showBookDetail(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void onClickBookQuoteContent() {
                ReviewEventHelper.INSTANCE.showBookChapter(mHolder.getMObservable(), itemInfo.getIndexOfData());
            }

            @Override
            public void onReviewItemClick() {
                if (mListener != null) mListener.onReviewItemClick(itemInfo.getIndexOfData());
            }
        };
        bookInfoView.setAreaListener(listener);
        bookInfoView.displayData(review);
        return bookInfoView;
    }
}
