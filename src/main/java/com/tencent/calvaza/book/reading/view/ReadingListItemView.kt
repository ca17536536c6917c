/*
 * Lays out one reader's entry in a vertical list: a user header, a reading-progress row and an
 * optional review row. Click handlers are nullable lambdas that the owner assigns. Taps on the
 * avatar or the user info area go to onUserClick, taps on the praise container go to
 * onPraiseClick, and a tap anywhere else on the row goes to onReadingProgressClick. render chooses
 * which rows are visible from the MixReadingItem.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.widget.LinearLayout
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.readingstatservice.domain.MixReadingItem
import com.tencent.calvaza.ui._QMUILinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import android.view.View

class ReadingListItemView(context: Context) : _QMUILinearLayout(context) {
    /**
     * Each callback is read when the click happens, so it can be assigned or replaced after
     * construction. If it is null the click does nothing.
     */
    var onUserClick: (() -> Unit)? = null
    var onPraiseClick: (() -> Unit)? = null
    var onReadingProgressClick: (() -> Unit)? = null
    private val userItemView: ReadingListItemUserView
    private val readingDetailProgressItemView: ReadingListItemProgressView
    private val readingDetailReviewItemView: ReadingListItemReviewView

    init {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 0, 0, dip(22))
        setOnClickListener({ _ ->
            onReadingProgressClick?.invoke()
        })
        // Each factory adds its view to this layout as it is created, so the order of these calls
        // is the top-to-bottom order on screen.
        userItemView = readingListItemUserView {
            avatarView.setOnClickListener {
                onUserClick?.invoke()
            }
            userInfoArea.setOnClickListener {
                onUserClick?.invoke()
            }
            praiseContainerView.setOnClickListener {
                onPraiseClick?.invoke()
            }
        }.lparams(matchParent, wrapContent)
        // The progress row and the review row share the same 64dp left margin, so their content
        // lines up in one indented column.
        readingDetailProgressItemView = readingListItemProgressView(ReadingDetailBaseItemView.Mode.List) {}.lparams(matchParent, wrapContent) {
            topMargin = dip(12)
            leftMargin = dip(64)
        }
        readingDetailReviewItemView = readingListItemReviewView(ReadingDetailBaseItemView.Mode.List) {}.lparams(matchParent, wrapContent) {
            leftMargin = dip(64)
        }
    }

    /**
     * Only the praise part of the user header is refreshed, with true as the second argument. The
     * progress and review rows are left as they are.
     */
    fun playPraiseAnimation(mixItem: MixReadingItem?) {
        userItemView.renderPraise(mixItem, true)
    }

    fun render(book: Book, mixItem: MixReadingItem?) {
        userItemView.render(book, mixItem)
        // If mixItem is null, hasReview() is never called and the comparison is false, so both
        // lower rows are hidden.
        if (mixItem?.hasReview() == true) {
            val review = mixItem?.review?.review
            // For example, if the item has a review but no wonderReview, the progress row renders
            // with false and stays visible, and the review row is set to GONE.
            val isWonderReview = mixItem?.review?.wonderReview != null
            readingDetailProgressItemView.render(review, isWonderReview)
            readingDetailProgressItemView.visibility = View.VISIBLE
            val wonderReview = mixItem?.review?.wonderReview
            if (wonderReview != null) {
                readingDetailReviewItemView.render(wonderReview)
                readingDetailReviewItemView.visibility = View.VISIBLE
            } else {
                readingDetailReviewItemView.visibility = View.GONE
            }
        } else {
            readingDetailProgressItemView.visibility = View.GONE
            readingDetailReviewItemView.visibility = View.GONE
        }
    }
}
