/*
 * Keeps the lecture screen's shelf state and shelf toolbar in step with the server. It combines
 * several action interfaces and takes bookId and mLectureReviewService from BookLectureBaseData.
 * refreshIsLectureInMyShelf and changePosInShelf query shelf membership and store it through
 * setBookInMyShelf. onShelfToolBarClick reads that stored flag to choose between removing and
 * adding. Each path that changes or refreshes the flag then calls lectureView.renderShelfButton.
 */
package com.tencent.calvaza.lecture.action

import android.content.res.Resources
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import android.graphics.drawable.Drawable
import android.view.View
import c.o.a.a.h
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.bookshelf.ShelfUIHelper
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.BookLectureContract
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.commonaction.GetCurrentUserAction
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.action.BookSecretAction
import com.tencent.calvaza.util.action.BookShelfAction
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.util.Toasts
import rx.Observable

interface BookLectureToolClickAction: BookLectureBaseData, BookSecretAction,
        BookLectureMemberShipAction, BookShelfAction, BookLectureOfflineAction, GetCurrentUserAction{
    /**
     * Both parent interfaces supply bookId, so Kotlin needs an explicit choice; this one delegates
     * to BookLectureBaseData.
     */
    override val bookId: String
        get() = super<BookLectureBaseData>.bookId

    override val mLectureReviewService: LectureReviewService
        get() = super<BookLectureBaseData>.mLectureReviewService

    // Declared by both BookLectureBaseData and BookLectureBuyAction; restated here so the
    // presenters that take this interface beside BookLectureBaseData see one var (the compiler
    // otherwise reads the joined setter as private).
    override var mAudioIterator: LectureAudioIterator?
    override var resourcesFetcher: Resources

    var mPlayIcon: Drawable?

    /**
     * The lecture screen's view, which shows the shelf state.
     */
    override val lectureView: BookLectureContract.View

    fun shareOperation(extra: ReviewWithExtra, shareView: View, type: String)
    fun onShareToolClick(rwe: ReviewWithExtra?) {

    }

    // Only lectures already on the shelf get their read time refreshed
    fun changePosInShelf() {
        // The callable stores the fresh membership flag and emits it. The filter then ends the
        // chain when it is false, so the read-time update and the listen report run only for
        // shelved lectures.
        Observable.fromCallable {
            setBookInMyShelf(WRKotlinService.of(ShelfService::class.java).isLectureBookInMyShelf(bookId))
            isBookInMyShelf
        }.filter { it }
                .flatMap { WRKotlinService.of(ShelfService::class.java).updateShelfBookReadTime(bookId, true) }
                .doOnNext {
                    mLectureReviewService.reportLectureListen(bookId)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Does nothing when mBook is null.
     */
    override fun updateSecretStatus(isSecret: Boolean) {
        mBook?.secret = isSecret
    }

    fun onShelfToolBarClick() {
        // A null book makes the click a no-op.
        val currentBook = mBook ?: return
        // MP articles get 0 and every other book gets 1. The same value goes to both the remove
        // and the add path.
        val type = if (!BookHelper.isMPArticleBook(currentBook)) {
            1
        } else {
            0
        }

        if (isBookInMyShelf) {
            // Only the "moveOut" result acts. Any other menu result leaves the shelf and the
            // button unchanged.
            ShelfUIHelper.alreadyAddToShelfOperation(context, mBook!!).subscribe{
                when (it) {
                    "moveOut" -> {
                        removeBookFromShelf(mBook!!, type) {
                            // The flag is cleared before rendering so the button shows the removed
                            // state.
                            setBookInMyShelf(false)
                            lectureView.renderShelfButton(isBookInMyShelf)
                        }
                    }
                }
            }
        } else {
            KVLog.AudioBook.Audio_Book_Add_to_Bookshelf_Click.report()
            // After a successful add, a toast picks its text by article type. The button is
            // redrawn, then free reviews and free TTS chapters are auto-bought, in that order.
            addBookIntoShelf(fragment, mBook!!, type) {
                if (isMPArticle(mBook)) {
                    Toasts.s(R.string.added_mp_to_shelf)
                } else {
                    Toasts.s(R.string.added_lecture_to_shelf)
                }
                lectureView.renderShelfButton(isBookInMyShelf)
                autoBuyFreeReviews()
                autoBuyFreeTTSChapters()
            }
        }
    }

    fun onClickToolBarBookInfoView()

    fun onClickToolBarRatingView(vid: Int)

    fun onMoreToolClick(rwe: ReviewWithExtra?) {
        if (mBook == null || rwe == null) return
        val rank = getCurrentLecturer(vidRankMap)
    }

    companion object {
        private val TAG: String = BookLectureToolClickAction::class.java.simpleName
    }

    fun preparePlayIcon() {
        if (mPlayIcon == null) {
            // Runs only while mPlayIcon is null, so later calls keep the first drawable.
            mPlayIcon = h.a(resources, R.drawable.icon_book_cover_audio_play_medium, null)
        }
    }

    fun refreshIsLectureInMyShelf() {
        val tempData = Observable.fromCallable { WRKotlinService.of(ShelfService::class.java).isLectureBookInMyShelf(bookId) }
        // On success the flag is stored and the button redrawn. On failure the error is only
        // logged, and the button keeps its previous state.
        bindObservable(tempData,
                onNext = {
                    setBookInMyShelf(it)
                    lectureView.renderShelfButton(isBookInMyShelf)
                },
                onError = {
                    WRLog.log(4, TAG, "renderShelfButton Failed ", it)
                }
        )
    }

}
