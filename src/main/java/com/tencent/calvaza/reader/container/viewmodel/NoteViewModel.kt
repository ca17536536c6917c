/*
 * Backs the reader's note list with a LiveData of one book's notes and a separate review count.
 * init must run first, because it supplies the book id and the reader cursor that every later call
 * uses. refreshBookNotes reads local notes on a background scheduler and replaces the contents of
 * the shared bookData list on the main thread. Sync, refresh and removal all end in that same
 * reload. Removing a note also tells the cursor's bookmark, underline or review action to redraw.
 * The review count is read from KVBookExtra at init and again after a book detail sync.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.kvDomain.generate.KVBookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.reader.container.extra.NoteAction
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import moai.rx.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import moai.core.utilities.string.StringExtention
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class NoteViewModel(application: Application) : BookChapterPageViewModel<Note, Note>(application), NoteAction {
    /**
     * Holds 0 until init posts the stored reviewsCnt, and callers see it read-only through
     * bookNoteCount.
     */
    private val _reviewCountLiveData = MutableLiveData<Long>(0)
    override val bookNoteCount: LiveData<Long> get() = _reviewCountLiveData
    override fun getBookNote(): LiveData<List<Note>>? {
        return bookLiveData
    }

    /**
     * Counts the current list without ChapterIndex entries, so 2 ChapterIndex items and 5 other
     * notes give 5. The result is 0 when the LiveData or its value is null.
     */
    override fun getDBBookmarkCount(): Int {
        return bookLiveData?.value?.filterNot { it is ChapterIndex }?.size ?: 0
    }

    /**
     * Reading this before init throws, because it is lateinit.
     */
    lateinit var mReaderCursor: WRReaderCursor
    fun init(bookId: String, readerCursor: WRReaderCursor) {
        super.init(bookId)
        mReaderCursor = readerCursor
        // Runs after super.init, so this lookup uses the book that was just set; postValue lets
        // init run off the main thread.
        val kvBookExtra = KVBookExtra(mBookId)
        _reviewCountLiveData.postValue(kvBookExtra.reviewData.reviewsCnt)
    }

    override fun refreshBookData() {
        refreshBookNotes()
    }

    /**
     * Reads local storage only, and the server pull lives in syncBookNote. On error the failure is
     * logged and the current list stays as it was.
     */
    private fun refreshBookNotes() {
        WRKotlinService.of(NoteService::class.java).getLocalBookNotes(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                            // Clearing and then adding all replaces the contents without swapping
                            // the list instance, so notes deleted elsewhere drop out. Both calls
                            // are skipped if bookData is null.
                            bookData?.clear()
                            bookData?.addAll(it)
                            postBookData()

                        }, {
                    WRLog.log(Log.ERROR, TAG, "refreshBookNotes failed", it)
                })
    }

    override fun removeBookNote(note: Note, succAction:()->Unit) {
        // Chooses the delete call by note kind. A type 0 bookmark reports a cancel-bookmark event
        // and a type 1 reports a cancel-underline event, while other types are deleted with no
        // report.
        val chapterBookmarkDeleteFollow: Observable<*> = when (note) {
            is BookMarkNote -> {
                when (note.type) {
                    0 -> {
                        BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_cancel_bookmark,
                            "book_id:" + note.bookId + "&bookmark_id:" + note.bookMarkId
                        )
                    }
                    1 -> {
                        BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_cancel_underline,
                            "book_id:" + note.bookId + "&bookmark_id:" + note.bookMarkId
                        )
                    }
                }
                WRKotlinService.of(NoteService::class.java).removeBookmark(note)
            }
            is ReviewNote -> {
                BusLog.Reading.toolbar.report(WrEinkReadingActionOuterClass.WrEinkReadingAction.click_note_cancel_idea,
                    "book_id:" + note.bookId + "&review_id:" + note.reviewId
                )
                WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(note)
            }
            else -> {
                // Other note kinds have nothing to delete. An empty observable completes at once,
                // so the block below still reloads the list and calls succAction.
                Observable.empty<Unit>()
            }
        }
        // This block runs only when the delete completes. An error is swallowed by
        // onErrorResumeNext further down, so in that case neither the reload nor succAction
        // happens.
        chapterBookmarkDeleteFollow.doOnCompleted {
                    refreshBookNotes()
                    succAction()
                    // Redraws only what the removed note touched: the whole book's bookmarks for
                    // type 0, or the note chapter's underlines for type 1.
                    when (note) {
                        is BookMarkNote -> {
                            if (note.type == 0) {
                                mReaderCursor.bookmarkAction?.refreshBookBookmarks()
                            }else if(note.type == 1){
                                mReaderCursor.underlineAction?.refreshUnderlines(note.chapterUid)
                            }
                        }
                        is ReviewNote -> {
                            // The review chapterUid is a string but refreshReview takes an Int, so
                            // a non-numeric id skips the page redraw.
                            if(StringExtention.isNum(note.chapterUid)){
                                mReaderCursor.reviewAction?.refreshReview(note.chapterUid.toInt())
                            }
                        }
                        else -> {
                            // neither a bookmark nor a review: nothing to refresh
                        }
                    }
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    override fun setDirty() {
        markBookDirty()
    }

    override fun syncBookNote() {
        WRKotlinService.of(NoteService::class.java).syncBookNotes(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TransformerShareTo("syncBookNote", mBookId))
                .subscribe({
                    refreshBookNotes()
                }, {
                    WRLog.log(Log.ERROR, TAG, "syncBookNote failed", it)
                })
    }

    /**
     * Errors become an empty stream, so a failed sync leaves the count unchanged. On success the
     * count is re-read from KVBookExtra rather than taken from the emitted value.
     */
    override fun syncBookNoteCount() {
        ServiceHolder.bookDetailService()
            .syncBookDetailInfo(mBookId)
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext{Observable.empty<Boolean>()}
            .subscribe({
                val kvBookExtra = KVBookExtra(mBookId)
                _reviewCountLiveData.postValue(kvBookExtra.reviewData.reviewsCnt)
            },{

            },{

            })
    }
}
