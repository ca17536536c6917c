package com.tencent.calvaza.reader.container.extra

import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.note.domain.BookMarkNote
import com.tencent.calvaza.note.domain.Note
import com.tencent.calvaza.note.domain.ReviewNote
import com.tencent.calvaza.note.model.NoteService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import moai.concurrent.Threads
import moai.core.utilities.string.StringExtention
import moai.rx.TransformerShareTo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func2

/**
 * Notes of the single book mBookId, and the reader refreshes that follow deleting one of them.
 */
class NoteActionImp(private val mBookId: String,
                    private val mReaderCursor: WRReaderCursor) : NoteAction {

    private var mBookNotes: BaseUIDataAdapter<Note, Note>? = null

    /**
     * Loads local notes on the background scheduler and applies them on the main thread. The
     * result is dropped if no adapter exists yet, and errors are only logged.
     */
    private fun refreshBookNotes() {
        WRKotlinService.of(NoteService::class.java).getLocalBookNotes(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { notes -> if (mBookNotes != null) mBookNotes!!.update(notes) },
                        Action1<Throwable> { throwable -> WRLog.log(6, TAG, "refreshBookNotes error " + throwable) })
    }

    override fun getBookNote(): BaseUIDataAdapter<Note, Note> {
        var refresh = false
        // Only the first call stores an adapter, under the lock. It installs an identity converter
        // and asks for an initial load.
        val bookNoteLocal = mBookNotes ?: BaseUIDataAdapter<Note, Note>()
        synchronized(this) {
            if (mBookNotes == null) {
                mBookNotes = bookNoteLocal
                bookNoteLocal.setUIDataConverter(
                        Func2<List<Note>, BaseUIDataAdapter<Note, Note>, List<Note>> { objects, uiDataAdapter -> objects })
                refresh = true
            }
        }
        // A dirty adapter is reloaded only when this is called on the main thread.
        if (refresh || Threads.isOnMainThread() && bookNoteLocal.isDirty()) {
            refreshBookNotes()
        }
        return bookNoteLocal
    }

    override fun removeBookNote(note: Note) {
        // A note that is neither kind deletes nothing. Observable.empty() still completes, so the
        // list is refreshed anyway.
        val bookMark = if (note is BookMarkNote) note as Bookmark else null
        val review = if (note is ReviewNote) note as ReviewWithExtra else null
        var deleteObservable: Observable<Boolean> = Observable.empty()
        if (bookMark != null) {
            deleteObservable = WRKotlinService.of(NoteService::class.java).removeBookmark(bookMark)
        } else if (review != null) {
            deleteObservable = WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(review)
        }
        deleteObservable.subscribeOn(WRSchedulers.background())
                .doOnCompleted {
                    refreshBookNotes()
                    // Type 0 reloads the book's bookmarks and type 1 reloads the underlines of its
                    // chapter.
                    if (bookMark != null && bookMark.type == 0) {
                        val bookmarkAction = mReaderCursor.bookmarkAction
                        bookmarkAction?.refreshBookBookmarks()
                    } else if (bookMark != null && bookMark.type == 1) {
                        val underlineAction = mReaderCursor.underlineAction
                        underlineAction?.refreshUnderlines(bookMark.chapterUid)
                    } else if (review != null && StringExtention.isNum(review.chapterUid)) {
                        val reviewAction = mReaderCursor.reviewAction
                        reviewAction?.refreshReview(Integer.parseInt(review.chapterUid))
                    }
                }.subscribe()
    }

    /**
     * Marks the adapter dirty and reloads at once, even if no adapter has been created yet.
     */
    override fun setDirty() {
        if (mBookNotes != null) {
            mBookNotes!!.setDirty(true)
        }
        refreshBookNotes()
    }

    override fun syncBookNote() {
        WRKotlinService.of(NoteService::class.java).syncBookNotes(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TransformerShareTo("syncBookNote", mBookId))
                .subscribe({ refreshBookNotes() }, { throwable -> WRLog.log(6, TAG, "syncBookNote error " + throwable) })
    }

    companion object {
        private val TAG = NoteActionImp::class.java!!.getSimpleName()
    }

}
