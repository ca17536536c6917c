package com.tencent.calvaza.lecture

import android.util.Log

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.book.fragment.BookFragment
import com.tencent.calvaza.book.fragment.BookFrom
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.tts.watcher.TTSReaderWatcher
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.webview.WebViewExplorer
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.core.watcher.Watchers

import rx.Observable

class BookLecturePresenter : BaseLecturePresenter(), TTSProxy, TTSDownLoadSuccessWatcher,
        OfflineLecturerWatcher {

    private var elapsed = 0

    val TAG: String = BookLecturePresenter::class.java.simpleName

    override fun getChapterObservable(bookId: String): Observable<ComplexAudioData> {
        // A cached non-empty chapter list is reused. A null or empty list is fetched again.
        val callable = chapterList?.let {
            if (it.isNotEmpty()) {
                Observable.just(it)
            } else Observable.fromCallable { chapterListCallable(bookId) }.flatMap {
                chapterListFlatMap(bookId, it)
            }
        } ?: Observable.fromCallable { chapterListCallable(bookId) }.flatMap {
            chapterListFlatMap(bookId, it)
        }
        // The chapter list is stored before TTS init and audio data generation, so both see the
        // new list.
        return callable.map { chapterList ->
            this.setChapterList(chapterList)
            initTTSInBackground()
            generateAudioDatas(chapterList)
        }.doOnError {
            // The error is only logged here and still reaches the subscriber.
            WRLog.log(Log.ERROR, TAG, "sync chapter Failed ", it)

        }
    }

    override fun getReviewData(userVid: String, reviewId: String): Observable<ComplexAudioData> {
        // A non-blank `reviewId` selects that review. Otherwise reviews are looked up by the
        // lecturer's `userVid`.
        val listFromDB = if (reviewId.isNotBlank()) WRKotlinService.of(LectureReviewService::class.java)
                .getBookLectureReviewListFromDB(bookId = constructorData.bookId, reviewId = reviewId)
        else WRKotlinService.of(LectureReviewService::class.java)
                .getBookLectureReviewListFromDB(bookId = constructorData.bookId, userVid = userVid, count = 0, isCurrentLoginUser = false)

        val loadList = if (reviewId.isNotBlank()) WRKotlinService.of(LectureReviewService::class.java).loadBookLectureReviews(bookId = constructorData.bookId, reviewId = reviewId)
        else WRKotlinService.of(LectureReviewService::class.java).loadBookLectureReview(bookId = constructorData.bookId, userVid = userVid)

        // The DB list is read first and passed along with the network load, so cached reviews are
        // available before the load finishes.
        val listCallable = listFromDB.flatMap { reviews ->
            getReviewDataFlatMap(loadList, listFromDB, reviews)
        }.map { reviews ->
            generateAudioDatas(userVid, reviews)
        }
        return listCallable
    }

    override fun goToFriendListening() {
        OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_Click_FriendList)
        startFragment(SimpleListeningListFragment.create(bookId, BaseReadingListFragment.PageType.friendsPage))
    }

    override fun initBuyBookOperationHandler(book: Book, chapter: Chapter?, playAfterBuy: Boolean, userAction: Boolean): PayOperationHandler {
        return addBookMemberShipHandleFun(PayOperationHandler().addHandleFun(3,
                buyBookHandleFun(this, book, chapter, playAfterBuy, userAction))
                .addHandleFun(0) {
                    KVLog.AudioBook.Audio_Book_Purchase_Done.report()
                    WRLog.log(Log.DEBUG, TAG, "tts pay book success:${it.oldPrice},bookId:${bookId},map:${it.map}")
                    book.paid = true
                    mAudioIterator?.book?.paid = true
                    mAudioIterator?.successBuyBook()
                    if (chapter != null) {
                        lectureView.renderBuyInfoButton(chapter, book)
                    }
                    // Playback starts only when nothing is playing and either `playAfterBuy` or
                    // `userAction` is set. `mAudioIterator` must be non-null here.
                    if (!mAudioIterator!!.isPlaying && chapter != null && (playAfterBuy || userAction)) {
                        playChapter(chapter)
                    }
                    // The limit-free push tip is checked only for purchases the user started.
                    if (userAction) {
                        mPayService.checkAddLimitFreeBookPushTips(fragment, mBook)
                    }
                })
                .addHandleFun(11) {
                    // A null url opens the web view with an empty string.
                    fragment.startFragment(WebViewExplorer(it.url ?: "", ""))
                }.addDefaultFun {
                    WRLog.log(Log.DEBUG, TAG, "tts pay book err:${it.errorCode}")
                }
    }

    override fun initBuyChapterOperationHandler(book: Book, chapter: Chapter, playAfterBuy: Boolean, userAction: Boolean): PayOperationHandler {
        return addBookMemberShipHandleFun(PayOperationHandler()
                .addHandleFun(0) {
                    KVLog.AudioBook.Audio_Book_Purchase_Done.report()
                    mAudioIterator?.successBuyChapter(chapter.chapterUid)
                    lectureView.renderBuyInfoButton(chapter, book)
                    if (!mAudioIterator!!.isPlaying && (playAfterBuy || userAction)) {
                        playChapter(chapter)
                    }
                    // The auto-buy choice from the result is saved on the book as 1 or 0.
                    book.setIsAutoPay(if (it.autoBuyType) 1 else 0)
                }.addHandleFun(14) {
                    mAudioIterator?.successBuyChapter(chapter.chapterUid)
                    lectureView.renderBuyInfoButton(chapter, book)
                    if (!mAudioIterator!!.isPlaying && (playAfterBuy || userAction)) {
                        playChapter(chapter)
                    }
                }.addHandleFun(3,
                        buyChapterHandleFun(this, book, chapter, playAfterBuy, userAction))
                .addChapterCommonHandleFun(book))
    }

    override fun doAfterAutoBuyFreeReviews() {
        // When a review is current, its buy info is shown. The current chapter is used only when
        // there is no review.
        currentReviewWithExtra?.let {
            lectureView.renderBuyInfoButton(it)
        } ?: run {
            currentChapter?.let {
                lectureView.renderBuyInfoButton(it, presenter.book!!)
            }
        }
    }

    override fun goToBookReading() {
        mBook?.let { book ->
            val chapter = currentChapter
            if (chapter != null) {
                OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_TTS_Reader)
                var bookId = this.bookId
                var chapterUid = chapter.chapterUid
                val progress: TTSProgress? = mAudioIterator?.progress
                var pos: Int
                // Saved TTS progress is used only when it belongs to this book. A blank or
                // different book id falls back to the current chapter and
                // `constructorData.posInChar`.
                if (progress != null && progress.bookId.isNotBlank() && progress.bookId == this.bookId) {
                    // continue from the TTS position of this book
                    WRLog.log(Log.DEBUG, TAG, "tts(from progress) gotoReadBook bookId:${progress.bookId},chapterUid:${progress.chapterUid},pos:${progress.chapterPosInChar}")
                    val chapterIndex: ChapterIndex? = BookStorage.sharedInstance()
                            .getChapter(progress.bookId, progress.chapterUid)
                    if (chapterIndex != null) {
                        bookId = progress.bookId
                        chapterUid = progress.chapterUid
                        // The reader offset is the sentence start plus its offset plus progress
                        // within it, mapped from text to HTML position. For example, 1200 + 30 +
                        // 15 gives text position 1245 before the mapping.
                        pos = chapterIndex.txt2html(progress.chapterPosInChar + progress.sentencePosOffset + progress.sentenceProgress)
                        Watchers.of(TTSReaderWatcher::class.java).ttsTurnToPos(bookId, chapterUid, pos)
                    } else {
                        // If the chapter index for the progress is missing, `bookId` and
                        // `chapterUid` stay on the current chapter and reading starts at position
                        // 0.
                        pos = 0
                    }
                } else {
                    WRLog.log(Log.DEBUG, TAG, "tts gotoReadBook bookId:$bookId,chapterUid:$chapterUid,pos:${constructorData.posInChar}")
                    val chapterIndex: ChapterIndex? = BookStorage.sharedInstance()
                            .getChapter(bookId, chapterUid)
                    pos = chapterIndex?.txt2html(constructorData.posInChar) ?: 0
                }

                // A negative mapped position is clamped to 0, so the reader never gets an offset
                // below the chapter start.
                pos = Math.max(0, pos)

                // turn the page in the reader that is already open, otherwise open a new one
                var turnedInReader = true
                val lastFragment = WRPageManager.shareInstance().getFragment(2)
                // The open reader is reused only if it is a `BookFragment` that is attached, whose
                // activity is not finishing, and which shows the same book. Otherwise a new reader
                // is started.
                if (lastFragment is BookFragment && lastFragment.activity != null) {
                    val activity = lastFragment.requireActivity()
                    if (!activity.isFinishing && lastFragment.readerCursor.bookId == bookId) {
                        Watchers.of(TTSReaderWatcher::class.java).ttsTurnToPos(bookId, chapterUid, pos)
                    } else {
                        turnedInReader = false
                    }
                } else {
                    turnedInReader = false
                }

                if (!turnedInReader && pos >= 0) {
                    startActivityForResult(ReaderFragmentActivity.createIntentForReadBook(context, bookId,
                            mBook?.type ?: 0, chapterUid, pos, BookFrom.Default), 1000)
                } else {
                    // The open reader has already been told to turn to `pos`, so leaving this page
                    // is enough to show it.
                    popBackStack()
                }
            } else {
                OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Click_Lecture_To_Reader)
                startActivityForResult(ReaderFragmentActivity.createIntentForReadBook(context, book.bookId, book.type), 1000)
                activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }
    }

    override fun goToBookDetail(book: Book?) {
        OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_Click_BookInfo)
        (book ?: mBook)?.let {
            BookEntrance.gotoBookDetailFragmentForResult(fragment as CalvaZaFragment, it, 1000, BookDetailEntranceData(BookDetailFrom.LECTURE))
        }
    }

    override fun getElapsed(): Int {
        return elapsed
    }

    override fun getLecturerUserVid(): String {
        return constructorData.userVid
    }

    /**
     * A current review's audio id takes precedence over the chapter id. An empty string is
     * returned when neither is set.
     */
    override fun getCurrentAudioId(): String {
        currentReviewWithExtra?.let {
            return it.audioId
        }

        currentChapter?.let {
            return it.id.toString()
        }
        return ""
    }

    override fun getAudioPlayUI(): AudioPlayUi? {
        return lectureView.getAudioPlayUI()
    }

    override fun getListData() {
        if (currentReviewWithExtra != null) {
            // The lecture list is keyed by the review author's vid, falling back to
            // `currentUserVid` when the author is missing.
            reviewViewModel.getLectureList(bookId, currentReviewWithExtra?.author?.userVid
                    ?: currentUserVid)
        } else if (currentChapter != null) {
            lectureView.setChapters(this, chapterList)
        }
    }

}
