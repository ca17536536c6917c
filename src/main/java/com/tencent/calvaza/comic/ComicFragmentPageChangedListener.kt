/*
 * Turns page adapter events into fragment actions: loading neighbouring chapters, syncing chapter
 * reviews, showing a membership banner, tracking page turns and offering a continuation push
 * prompt at the last page. All state read or changed lives on the fragment, such as the book
 * extra's membershipUsed flag and the last seen membership validity, so these callbacks depend on
 * the fragment being fully set up.
 */
package com.tencent.calvaza.comic

import android.util.Log
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.ComicPageAdapter
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.pushopen.SysPushOpenGuide

import rx.Observable

class ComicFragmentPageChangedListener(val fragment: ComicFragment) : ComicPageAdapter.OnPageChangedListener() {

    override fun loadNextChapter(chapterIdx: Int) {
        WRLog.log(Log.DEBUG, fragment.TAG, "loadNextChapter $chapterIdx")
        // Same call as loadPreviousChapter except the flag is true, so the two directions differ
        // only in that argument.
        fragment.loadMoreChapter(chapterIdx, true)
    }

    override fun loadPreviousChapter(chapterIdx: Int) {
        WRLog.log(Log.DEBUG, fragment.TAG, "loadPreviousChapter")
        fragment.loadMoreChapter(chapterIdx, false)
    }

    override fun onChapterAttachToWindow(readerPage: ReaderPage) {
        if (fragment.chapterNeedSyncReviewList(readerPage.chapter)) {
            // When the page has no review or one without an id, the chapter's cached review
            // observable is cleared before syncing again.
            if (readerPage.reviewPage?.chapterReview == null || readerPage.reviewPage?.chapterReview?.reviewId == null) {
                fragment.mComicSources.clearReviewObs(readerPage.chapterUid)
            }
            fragment.mComicSources.syncChapterReview(readerPage.chapter.chapterUid, fragment.mActionHandler)
        }
        // Checked on every chapter attach, whether or not reviews were synced.
        fragment.showReadProgressAlarm()

        // The banner path needs all three: book not limited-free, chapter costs money, and
        // membership valid.
        val shouldShowMemberShipButton = !BookHelper.isLimitedFree(fragment.mBook)
                && BookHelper.isChapterCostMoney(fragment.mBook, readerPage.chapter) && fragment.isMemberShipValid()
        if (shouldShowMemberShipButton) {
            // Price is multiplied by 100 and truncated, so a price of 1.5 is reported as 150.
            fragment.consumeReport(fragment.mBookId, readerPage.chapterUid,
                    (readerPage.chapter.price * 100).toInt(), fragment.mBook.payType)
            // Shown once per book extra: the flag is set right away in memory and saved in the
            // background.
            if (!fragment.mBookExtra.membershipUsed) {
                fragment.mReaderLayout.showRemindView(ReaderTopBannerRenderData.createMemberShipRenderData())
                fragment.mBookExtra.membershipUsed = true
                val observable = Observable
                        .fromCallable(SyncBookExtraCallable(this))
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(InitPageChapterErrorHandler<Unit, Unit>(null))
                // Save errors become an empty stream with no callback, so the in-memory flag stays
                // true even if saving fails.
                observable.subscribe()
            }
        }
    }

    override fun onPageAttachToWindow(readerPage: ReaderPage) {
        fragment.progressReporter.turnPage(readerPage.pageIdx)
        // A refresh is scheduled only when validity changed and is now false; a change to valid
        // schedules nothing.
        if (fragment.mOldMemberShipValid != fragment.isMemberShipValid() && !fragment.isMemberShipValid()) {
            fragment.runOnMainThread(ComicFragmentRefreshPageAction(this), 100)
        }
        // Stored after the check so the next page compares against this page's state.
        fragment.mOldMemberShipValid = fragment.isMemberShipValid()
    }

    override fun turnToLastPage() {
        // The continuation push prompt is offered only for books not marked finished.
        if (!fragment.mReaderCursor.book.finished) {
            SysPushOpenGuide.getGuide().checkToOpenToBeContinuedPush(fragment.activity, OssSourceFrom.Comic_Reader.source())
        }
    }


}
