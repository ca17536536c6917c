/*
 * Binds one ComicReviewView to a reader page and forwards the view's user actions to an
 * ActionListener. update stores the page and position, then renders the view. The listener set in
 * init reads mPage when a send, see-more or write-review action fires, so update must run before
 * any of these. Every action is ignored while no ActionListener has been set. recycle has no body.
 */
package com.tencent.calvaza.comic.view

import android.view.View
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class ComicReviewHolder(private val mItemView: ComicReviewView) :
        ComicBaseViewHolder(mItemView), Recyclable {
    /**
     * Null until setActionListener is called; every forwarded action is skipped until then.
     */
    private var mActionListener: ActionListener? = null
    /**
     * Holds the page from the latest update; the chapter-based callbacks below read it with !!, so
     * they throw if it is still null.
     */
    private var mPage: ReaderPage? = null
    private var mPosition: Int = 0

    init {
        mItemView.listener = object : ComicReviewView.Listener {
            override fun onCommentClick(review: ReviewWithExtra, comment: Comment?, view: View) {
                // The holder itself is passed along with the tapped view, so the handler can tell
                // which item the comment belongs to.
                mActionListener?.onClickReviewComment(review, comment, this@ComicReviewHolder, view)
            }

            override fun onSendReviewClick(content: String, index: Int) {
                // Sends the review against the chapter of the page from the latest update, passing
                // the index through unchanged.
                mActionListener?.onClickSendReview(mPage!!.chapter, content, index)
            }

            override fun onSeeMoreClick() {
                mActionListener?.onClickMoreReview(mPage!!)
            }

            override fun onWriteReviewClick(view: View) {
                mActionListener?.onClickWriteReview(mPage!!.chapter, this@ComicReviewHolder, view)
            }

            override fun gotoProfile(user: User) {
                mActionListener?.gotoProfile(user)
            }

            override fun gotoReviewDetail(review: ReviewWithExtra) {
                mActionListener?.gotoReviewDetail(review)
            }

            // Read on each access, so it follows whichever ActionListener is set at that time and
            // is null while none is set.
            override val pageViewActionDelegate: ComicReaderActionDelegate? get() {
                return mActionListener?.pageViewActionDelegate
            }
        }
    }

    override fun recycle() {

    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    fun update(page: ReaderPage, position: Int, imageFetcher: ImageFetcher, critiqueNum: Int) {
        mPage = page
        mPosition = position
        mItemView.render(page, imageFetcher, critiqueNum)
    }
}
