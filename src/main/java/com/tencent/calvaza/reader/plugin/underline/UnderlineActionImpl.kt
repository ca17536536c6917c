/*
 * Manages the underlines of one book for the reader. Each chapter has a UI data adapter, held by a
 * weak reference in a map that is locked for every access. Per-chapter and per-page LiveData are
 * served from two caches. Local adapter data is changed and notified first, so the view updates at
 * once. Reads and writes to the note service then run on a background scheduler, and their results
 * are applied on the main thread, which replaces the local list with the stored one.
 */
package com.tencent.calvaza.reader.plugin.underline

import android.util.Log
import androidx.lifecycle.LiveData
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter
import com.tencent.calvaza.reader.container.extra.UIDataAdapterLiveDataCache
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import moai.concurrent.Threads
import moai.core.utilities.Maths
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

class UnderlineActionImpl(private val mBookId: String, private val mReaderCursor: WRReaderCursor) : UnderlineAction {

    private val mNoteService by lazy { WRKotlinService.of(NoteService::class.java) }

    /**
     * Adapters are held weakly, so a chapter nobody observes can be collected. A later lookup then
     * builds and reloads a fresh adapter.
     */
    private val mChapterUnderlines = HashMap<Int, WeakReference<BaseUIDataAdapter<BookMarkNote, UnderlineUIData>>>()

    /**
     * Scratch output for Maths.intersection and Maths.union. Its two slots are read right after
     * the union call, before the next call overwrites them.
     */
    private val cacheArray = IntArray(2)

    private val mChapterLiveData = UIDataAdapterLiveDataCache<List<BookMarkNote>>()
    /**
     * This cache is keyed by page number alone, while the chapter cache is keyed by chapter uid.
     */
    private val mPageLiveData = UIDataAdapterLiveDataCache<List<UnderlineUIData>>()

    override fun getChapterUnderlines(chapterUid: Int): LiveData<List<BookMarkNote>>? {
        val adapter = getChapterUnderlineAdapter(chapterUid)
        return mChapterLiveData.get(chapterUid, adapter) { adapter.data }
    }

    override fun getPageUnderlines(chapterUid: Int, pageNum: Int): LiveData<List<UnderlineUIData>>? {
        val adapter = getChapterUnderlineAdapter(chapterUid)
        return mPageLiveData.get(pageNum, adapter) { adapter.getUIData(pageNum) }
    }

    /**
     * Finds or creates the chapter's adapter under the map lock, and registers a new one before
     * releasing the lock. A reload is started for a new adapter, or for a dirty one when called on
     * the main thread. The reload runs outside the lock.
     */
    private fun getChapterUnderlineAdapter(chapterUid: Int): BaseUIDataAdapter<BookMarkNote, UnderlineUIData> {
        val isNewAdapter: Boolean
        val adapter: BaseUIDataAdapter<BookMarkNote, UnderlineUIData>
        synchronized(mChapterUnderlines, {
            val weakReference = mChapterUnderlines[chapterUid]
            val existAdapter = weakReference?.get()
            if (existAdapter == null) {
                isNewAdapter = true
                adapter = BaseUIDataAdapter()
                adapter.setUIDataConverter(underlineUIDataConverter)
                mChapterUnderlines.put(chapterUid, WeakReference(adapter))
            } else {
                adapter = existAdapter
                isNewAdapter = false
            }
        })
        if (isNewAdapter || Threads.isOnMainThread() && adapter.isDirty) {
            refreshUnderlines(chapterUid)
        }
        return adapter
    }

    private val underlineUIDataConverter = object : BaseUIDataAdapter.UIDataConverter<BookMarkNote, UnderlineUIData> {
        override fun convertToUIData(page: Int, list: MutableList<BookMarkNote>?): ArrayList<UnderlineUIData>? {
            if (list == null || list.isEmpty()) {
                return null
            }
            // Positions are mapped in the chapter the cursor places the requested page in.
            val chapterUid = mReaderCursor.getChapterUidByPage(page)
            var uiDatas: ArrayList<UnderlineUIData>? = null
            // A page with no real chapter (none loaded, or a virtual page) gets null, and no
            // positions are mapped.
            if (WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                uiDatas = ArrayList<UnderlineUIData>()
                val visibleInterval = mReaderCursor.pageInterval(page)
                list.forEach { underline ->
                    if (Maths.isRange(underline.range)) {
                        val startPos = mReaderCursor.dataPos2UiPosInChar(chapterUid, underline.rangeStart)
                        val endPos = mReaderCursor.dataPos2UiPosInChar(chapterUid, underline.rangeEnd)
                        // The page interval end is passed as end - 1, so the end is treated as
                        // exclusive. For example, an interval of 100 to 200 keeps underlines
                        // overlapping 100..199.
                        if (Maths.intersection(visibleInterval[0], visibleInterval[1] - 1, startPos, endPos, cacheArray)) {
                            uiDatas.add(UnderlineUIData(underline, startPos, endPos))
                        }
                    }
                }
            }
            return uiDatas
        }
    }

    override fun newUnderline(chapterUid: Int, start: Int, end: Int): Bookmark {
        // The last used style is the default. It is overridden by the style of the last
        // overlapping underline that gets merged.
        var underlineStyle = UnderlineStyle.lastStyle().styleId
        val removeUnderlineIds = ArrayList<String>()
        val underlineUIDataAdapter = getChapterUnderlineAdapter(chapterUid)
        // Marked when the selection holds translated text, as the service stores it.
        val translate = mReaderCursor.hasTranslateContent(chapterUid, start, end)?.value()

        var newStart = start
        var newEnd = end

        // Each shown underline that overlaps the selection is merged into it. The range grows as
        // the loop goes, so later items are tested against the merged range. For example, an
        // existing underline at 10..20 and a selection at 15..30 give 10..30, with the old id
        // queued for removal.
        underlineUIDataAdapter.mutableUIData.forEach { underlineUIData ->
            if (Maths.intersection(underlineUIData.startPos, underlineUIData.endPos, newStart, newEnd, cacheArray)) {
                underlineStyle = underlineUIData.underline.style
                removeUnderlineIds.add(underlineUIData.underline.bookMarkId)
                Maths.union(underlineUIData.startPos, underlineUIData.endPos, newStart, newEnd, cacheArray)
                newStart = cacheArray[0]
                newEnd = cacheArray[1]
            }
        }

        // Merged underlines are dropped from the local list right away, before the service removes
        // them.
        underlineUIDataAdapter.data?.removeAll { underline ->
            removeUnderlineIds.contains(underline.bookMarkId)
        }

        // The stored range is "start-end" in data positions. The end is taken at newEnd + 1, so
        // the stored end is exclusive. For example, UI positions 10..30 become data(10)-data(31).
        // If newEnd is below newStart, only the start is written.
        val remvRange = StringBuilder().apply {
            append(mReaderCursor.uiPos2dataPosInChar(chapterUid, newStart))
            if (newEnd >= newStart) {
                append("-")
                append(mReaderCursor.uiPos2dataPosInChar(chapterUid, newEnd + 1))
            }
        }
        // Line breaks are stripped from the underlined text before it is saved.
        val markTxt = mReaderCursor.getContentInChar(chapterUid, newStart, newEnd, true).replace(Regex("\\r|\\n"), "")

        val newUnderline = BookMarkNote()
        newUnderline.bookId = mBookId
        newUnderline.bookMarkId = mNoteService.generateBookMarkId()
        newUnderline.type = 1
        newUnderline.style = underlineStyle
        newUnderline.translateMode = translate

        // Starts the asynchronous save. The local note below gets the same id, so the refresh that
        // follows can replace it with the stored copy.
        newUnderline(newUnderline.bookMarkId, chapterUid, remvRange.toString(), markTxt, underlineStyle, translate, removeUnderlineIds)

        newUnderline.range = remvRange.toString()
        newUnderline.parseRange()
        // The new note is added and notified at once, so it shows before the service save
        // completes.
        underlineUIDataAdapter.data?.add(newUnderline)
        underlineUIDataAdapter.notifyChanged()

        WRLog.log(Log.VERBOSE, TAG, "newUnderline:" + newUnderline.bookId + ", " + chapterUid + ',' + newStart + ',' + newEnd + ',' + underlineStyle)
        return newUnderline
    }

    /**
     * Collects the live adapters while holding the lock, then notifies them after releasing it, so
     * no listener runs under the map lock.
     */
    fun notifyChanged() {
        val uiDataAdapters = ArrayList<BaseUIDataAdapter<BookMarkNote, UnderlineUIData>>()
        synchronized(mChapterUnderlines, {
            mChapterUnderlines.entries.forEach {
                it.value.get()?.let { uiDataAdapters.add(it) }
            }
        })
        uiDataAdapters.forEach {
            it.notifyChanged()
        }
    }

    /**
     * Loads the chapter's underlines on a background scheduler and applies them on the main
     * thread. The result is dropped, with an error logged, if the chapter's adapter is no longer
     * registered or has been collected.
     */
    override fun refreshUnderlines(chapterUid: Int) {
        rx.Observable.fromCallable(Callable<List<BookMarkNote>> {
            mNoteService.getUnderlinesInBookChapter(mBookId, chapterUid)
        })
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rx.functions.Action1<List<BookMarkNote>> {
                    synchronized(mChapterUnderlines, {
                        val weakReference = mChapterUnderlines[chapterUid]
                        if (weakReference != null) {
                            val underlineUIDataInChapter = weakReference.get()
                            if (underlineUIDataInChapter != null) {
                                underlineUIDataInChapter.update(it)
                            } else {
                                WRLog.log(Log.ERROR, TAG, "setChapterUnderlines failed, underlineUIDataInChapter is null")
                            }
                        } else {
                            WRLog.log(Log.ERROR, TAG, "setChapterUnderlines failed, wChapterUid is null")
                        }
                    })
                }, Action1<Throwable> { WRLog.log(Log.ERROR, TAG, "refreshUnderlines failed: $it") })
    }

    /**
     * After the removal, the chapter is reloaded and the cursor's note action is marked dirty. A
     * failure is only logged.
     */
    override fun removeUnderlines(chapterUid: Int, removeUnderlineIds: List<String>) {
        rx.Observable.fromCallable(Callable<Boolean> {
            mNoteService.removeUnderLines(removeUnderlineIds)
            true
        })
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rx.functions.Action1<Boolean> {
                    refreshUnderlines(chapterUid)
                    mReaderCursor.noteAction?.setDirty()
                }, Action1<Throwable> { WRLog.log(Log.ERROR, TAG, "removeUnderlines failed: $it") })
    }

    override fun updateUnderline(underline: Bookmark, style: Int) {
        // A note without an id is left unchanged, locally and in the service.
        if (underline.bookMarkId.isNullOrBlank()) {
            return
        }
        // The style is changed locally and shown first. The service update runs in the background,
        // and its result is not observed.
        underline.style = style
        getChapterUnderlineAdapter(underline.chapterUid).notifyChanged()
        mNoteService.updateBookmark(underline.bookMarkId, style).subscribeOn(WRSchedulers.background()).subscribe()
    }

    /**
     * Removes the merged underlines first, then loads the chapter index for its title, then adds
     * the new underline. The refresh and dirty marking run inside flatMap on the background
     * scheduler, and run again on the main thread once the add emits.
     */
    private fun newUnderline(bookMarkId: String, chapterUid: Int, range: String, markTxt: String?, style: Int,
                             translate: String?, removeUnderlineIds: List<String>) {
        rx.Observable.fromCallable(Callable<ChapterIndexInterface?> {
            mNoteService.removeUnderLines(removeUnderlineIds)
            mReaderCursor.getChapterIndex(chapterUid)
        }).flatMap { chapterIndex ->
            val chapter = mReaderCursor.getChapter(chapterUid)
            // If no chapter is found, Integer.MIN_VALUE is sent as the chapter index. If there is
            // no chapter index, an empty title is sent.
            val chapterIdx = chapter?.chapterIdx ?: Integer.MIN_VALUE
            // A blank or null text is replaced by the book title, so the saved underline always
            // has some mark text.
            val markText = if (markTxt.isNullOrBlank()) mReaderCursor.book.title else markTxt
            val res = mNoteService.addUnderLine(mBookId, bookMarkId, chapterUid, chapterIdx, range, markText, chapterIndex?.title ?: "", style, translate)
            refreshUnderlines(chapterUid)
            mReaderCursor.noteAction?.setDirty()
            res
        }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<String> { refreshUnderlines(chapterUid); mReaderCursor.noteAction?.setDirty() },
                        Action1<Throwable> { WRLog.log(Log.ERROR, TAG, "newUnderline failed: $it") })
    }

    companion object {
        internal val TAG = UnderlineActionImpl::class.java.simpleName
    }

}
