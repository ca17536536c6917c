/*
 * Holds one book's local notes in a LiveData for the reader and reloads them from NoteService.
 * getBookNote creates the holder on first use and starts a load. refreshBookNotes reads the notes
 * on the background scheduler and publishes them on the main thread. removeBookNote and
 * syncBookNote change notes remotely or locally, then reload through refreshBookNotes. A load
 * result is kept only once getBookNote has created the holder; results that arrive earlier are
 * dropped.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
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

class NoteActionImp(private val mBookId: String,
                    private val mReaderCursor: WRReaderCursor) : NoteAction {

    // The notes as the reader shows them now (NoteAction hands out LiveData); mDirty asks for a reload.
    private var mBookNotes: MutableLiveData<List<Note>>? = null
    /**
     * getBookNote reads this from any thread, while refreshBookNotes writes it on the main thread.
     */
    @Volatile
    private var mDirty = true

    private fun refreshBookNotes() {
        WRKotlinService.of(NoteService::class.java).getLocalBookNotes(mBookId)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { notes ->
                    if (mBookNotes != null) {
                        // Safe to set directly, because observeOn(mainThread) delivers the notes
                        // on the main thread.
                        mBookNotes!!.value = notes
                        // The flag is cleared only after a successful load, so a failed load
                        // leaves the list marked for reload.
                        mDirty = false
                    }
                },
                        Action1<Throwable> { throwable -> WRLog.log(6, TAG, "refreshBookNotes error " + throwable) })
    }

    override fun getBookNote(): LiveData<List<Note>>? {
        var refresh = false
        // Only the first call stores the list holder, under the lock, and asks for an initial load.
        val bookNoteLocal = mBookNotes ?: MutableLiveData<List<Note>>()
        synchronized(this) {
            if (mBookNotes == null) {
                mBookNotes = bookNoteLocal
                refresh = true
            }
        }
        // A dirty list is reloaded only when this is called on the main thread.
        if (refresh || Threads.isOnMainThread() && mDirty) {
            refreshBookNotes()
        }
        return bookNoteLocal
    }

    override fun removeBookNote(note: Note, succAction: () -> Unit) {
        // The BookMarkNote check comes first, so a note matching both types is removed as a
        // bookmark.
        val bookMark = if (note is BookMarkNote) note as Bookmark else null
        val review = if (note is ReviewNote) note as ReviewWithExtra else null
        // Any other note type keeps this empty observable, which completes at once, so the reload
        // and succAction still run with nothing deleted.
        var deleteObservable: Observable<Boolean> = Observable.empty()
        if (bookMark != null) {
            deleteObservable = WRKotlinService.of(NoteService::class.java).removeBookmark(bookMark)
        } else if (review != null) {
            deleteObservable = WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(review)
        }
        // There is no observeOn, so the completion block, succAction included, runs on whatever
        // thread the delete observable completes on.
        deleteObservable.subscribeOn(WRSchedulers.background())
                .doOnCompleted {
                    refreshBookNotes()
                    succAction()
                    // Type 0 redraws bookmarks and type 1 redraws the underlines of that chapter
                    // only; any other type only reloads the list.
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
     * Reloads right away; mDirty stays true until that load succeeds, so getBookNote on the main
     * thread may start another load meanwhile.
     */
    override fun setDirty() {
        mDirty = true
        refreshBookNotes()
    }

    /**
     * On success the local list is reloaded; a failure is only logged and leaves the current list
     * as it is.
     */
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
