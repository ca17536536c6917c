/*
 * Connects the reader's review-list popup to the comic fragment's action handler. Sending a
 * review, rating, opening a profile and opening review detail are passed to the handler. Every
 * other callback does nothing or defers to the interface default.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.container.view.ReaderReviewListPopup
import rx.Observable

class ReviewListPopupActionListener(private val handler: ReaderActionHandler,
                                    private val popup: ReaderReviewListPopup) : ReaderReviewListPopup.ActionListener {
    override fun showReviewList(z: Boolean) {
    }

    override fun onSendClick(content: String, secret: Int) {
        // fromCallable with no scheduler runs the lookup and newReview on the subscribing thread,
        // and any error is swallowed by resuming with an empty stream.
        Observable.fromCallable{
            val chapterUid = handler.fragment.mReaderCursor.currentChapterUid
            // Int.MIN_VALUE and -Int.MAX_VALUE mean there is no current chapter, so nothing is
            // sent; a null chapter lookup also sends nothing.
            if (chapterUid != Int.MIN_VALUE && chapterUid != -Int.MAX_VALUE) {
                handler.fragment.mReaderCursor.getChapter(chapterUid)?.run {
                    // A chapter with a null title is sent with an empty string as its title.
                    handler.fragment.mActionHandler.newReview(this.chapterUid, this.chapterIdx, this.title?:"", content, secret, ComicFragment.REQUEST_ID_ADD_REVIEW)
                }
            }
        }.onErrorResumeNext(Observable.empty<Unit>())
                .subscribe()
    }


    override fun onSecretStateChange(i: Int) {
    }

    override fun onAddOneBestMark(bestMarkContent: BestMarkContent) {
        super.onAddOneBestMark(bestMarkContent)
    }

    override fun goProfile(user: User) {
        handler.gotoProfile(user)
    }

    override fun onClickRating(rating: Int) {
        // The popup closes before the rating goes to addRecommend with null as its second
        // argument.
        popup.dismiss()
        handler.addRecommend(rating, null)
    }

    override fun goReviewDetail(review: Review, from: String?) {
        handler.gotoReviewDetail(review, from)
    }

    override fun goToReadOnlyBestMark(bookId: String, uid: Int, model: RangedBestMarkContent) {
    }
}
