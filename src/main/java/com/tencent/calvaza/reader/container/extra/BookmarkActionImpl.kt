/*
 * Keeps a per-book list of bookmarks for the reader and maps them onto pages. The bookBookmarks
 * getter creates the adapter on first use, attaches mConverter and starts the first load.
 * refreshBookBookmarks fetches notes off the main thread and pushes them into that adapter, and
 * mConverter then turns them into in-page UI positions on demand. Adding, removing and syncing all
 * end in refreshBookBookmarks, so the adapter is the one piece of shared state. Until
 * bookBookmarks has been read once, every refresh does nothing.
 */
package com.tencent.calvaza.reader.container.extra

import android.util.Log
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookmarkActionImpl(private val mBookId: String, private val mReaderCursor: WRReaderCursor) : BookmarkAction {
    /**
     * For a page, keeps only the bookmarks in that page's chapter whose rangeStart, turned into a
     * UI position, lies in the half-open page interval. For example, an interval of [100, 200)
     * accepts 150 but not 200. Vertical layout collects every match.
     */
    private val mConverter = BaseUIDataAdapter.UIDataConverter<BookMarkNote, Int> { pageNum, bookmarks ->
        val chapterUid = mReaderCursor.getChapterUidByPage(pageNum)
        val markUiPosList = ArrayList<Int>()
        bookmarks?.forEach({ bookmark ->
            if (bookmark.chapterUid == chapterUid) {
                val chapterDataPos = bookmark.rangeStart
                val chapterUiPos = mReaderCursor.dataPos2UiPosInChar(chapterUid, chapterDataPos)
                val pageInterval = mReaderCursor.pageInterval(pageNum)
                if (chapterUiPos in pageInterval[0] until pageInterval[1]) {
                    markUiPosList.add(chapterUiPos)
                    // 横排只允许有一个书签
                    if (!mReaderCursor.isLayoutVertically) {
                        return@UIDataConverter markUiPosList
                    }
                }
            }
        })
        return@UIDataConverter markUiPosList
    }

    private var mBookBookmarks: BaseUIDataAdapter<BookMarkNote, Int>? = null

    override val bookBookmarks: BaseUIDataAdapter<BookMarkNote, Int>? get() {
        // Only the call that created the adapter sets the converter and starts the first load. The
        // lock covers just the null check, so concurrent callers still get one adapter.
        var isNewAdapter = false
        synchronized(this) {
            if (mBookBookmarks == null) {
                mBookBookmarks = BaseUIDataAdapter()
                isNewAdapter = true
            }
        }
        if (isNewAdapter) {
            mBookBookmarks?.setUIDataConverter(mConverter)
            refreshBookBookmarks()
        }
        return mBookBookmarks
    }

    private fun checkBookMarksRange(bookmarks: List<Bookmark>) {
        Observable.fromCallable {
            bookmarks
        }.subscribeOn(WRSchedulers.background()).subscribe({ marks ->
            marks.forEachIndexed { index, _ ->
                if (index > 50) {
                    return@subscribe
                }
            }
        }, {
            WRLog.log(Log.ERROR, TAG, "checkBookMarksRange failed", it)
        })
    }

    /**
     * Resolves chapter info on a background thread, then asks the note service to add the mark,
     * with the UI position converted to a data position. A missing chapter sends Int.MIN_VALUE as
     * its index, and a missing chapter index entry sends an empty title. The list is reloaded
     * after both success and failure.
     */
    override fun newBookmark(chapterUid: Int, uiPos: Int, markText: String) {
        Observable.fromCallable {
            mReaderCursor.getChapterIndex(chapterUid)
        }.flatMap { ci ->
            WRKotlinService.of(NoteService::class.java).addBookMark(mBookId,
                    mReaderCursor.uiPos2dataPosInChar(chapterUid, uiPos),
                    chapterUid,
                    mReaderCursor.getChapter(chapterUid)?.chapterIdx ?: Int.MIN_VALUE,
                    markText, ci?.title ?: "")
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            //            refresh here
            refreshBookBookmarks()
        }, {
            refreshBookBookmarks()
            WRLog.log(Log.ERROR, TAG, "addBookMark failed", it)
        })
    }

    override fun refreshBookBookmarks() {
        mBookBookmarks?.let {
            Observable.fromCallable {
                WRKotlinService.of(NoteService::class.java).getBookmarks(mBookId)
            }.map {
                // In traditional-translate mode each mark's range is reparsed in place, so its
                // positions match the text being shown.
                val translateMode = TranslateHelper.showingTranslateMode(mReaderCursor.book)
                if (translateMode.isTraditionTranslate) {
                    it.forEach({
                        it.parseTranslateRange(translateMode)
                    })
                }
                return@map it
            }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                // This runs on the main thread: the adapter receives the new list, and then the
                // note action is marked dirty.
                checkBookMarksRange(it)
                mBookBookmarks?.update(it)
                mReaderCursor.noteAction?.setDirty()
            }, {
                WRLog.log(Log.ERROR, TAG, "refreshBookBookmarks failed", it)
            })
        }
    }

    /**
     * Collects the chapter's marks whose UI position lies in startUiPos..endUiPos-1; for example,
     * 10 and 20 match positions 10 through 19. If nothing matches, the service is not called.
     * Otherwise the list is reloaded whatever the outcome.
     */
    override fun removeBookmark(chapterUid: Int, startUiPos: Int, endUiPos: Int) {
        val removeBookmarks = mutableListOf<BookMarkNote>()
        mBookBookmarks?.data?.forEach({ bookmark ->
            if (bookmark.chapterUid == chapterUid) {
                val chapterDataPos = bookmark.rangeStart
                val chapterUiPos = mReaderCursor.dataPos2UiPosInChar(chapterUid, chapterDataPos)
                if (chapterUiPos in startUiPos..(endUiPos - 1)) {
                    removeBookmarks.add(bookmark)
                }
            }
        })
        if (removeBookmarks.isEmpty()) {
            return
        }
        WRKotlinService.of(NoteService::class.java).removeBookmarks(removeBookmarks.toList()).
                subscribeOn(WRSchedulers.background()).subscribe({
//            refresh here
            refreshBookBookmarks()
        }, { error ->
            refreshBookBookmarks()
            WRLog.log(Log.ERROR, TAG, "removeBookmark failed", error)
        })
    }

    /**
     * After a server sync, reloads the local bookmarks and refreshes the underlines of the chapter
     * currently shown. Failures are only logged.
     */
    override fun syncBookmark() {
        WRKotlinService.of(NoteService::class.java).syncBookMarkList(mBookId)
                .subscribeOn(WRSchedulers.background()).
                observeOn(AndroidSchedulers.mainThread()).subscribe({
            refreshBookBookmarks()
            mReaderCursor.underlineAction?.refreshUnderlines(mReaderCursor.viewContainer().currentChapterUid)
        }, {
            WRLog.log(Log.ERROR, TAG, "syncBookmark failed", it)
        })
    }


    companion object {
        private val TAG = "BookmarkActionImpl"
    }
}
