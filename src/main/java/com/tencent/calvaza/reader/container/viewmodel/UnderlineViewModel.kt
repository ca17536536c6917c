/*
 * Keeps a book's underlines per chapter and per page, and merges a new underline with the
 * overlapping ones already shown in its chapter. Chapter lists live in the parent's chapterData.
 * postChapterData clears this class's per-chapter cache of page UI data before republishing, and
 * postPageData refills that cache as it maps each page's underlines on a background thread. Add,
 * remove and restyle change chapterData and post at once, then call NoteService off the main
 * thread; add and remove reload the chapter from NoteService when the call succeeds. init(bookId,
 * readerCursor) must run first because mReaderCursor is lateinit.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import com.google.common.collect.HashMultimap
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction
import com.tencent.calvaza.reader.plugin.underline.UnderlineStyle
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import moai.core.utilities.Maths
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/**
 * 划线数据：新建划线时与已有的重叠划线合并，删除被合并的旧划线
 */
class UnderlineViewModel(application: Application) : BookChapterPageViewModel<BookMarkNote, UnderlineUIData>(application, false)
        , UnderlineAction {

    /**
     * Set only by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mReaderCursor: WRReaderCursor
    /**
     * Holds the UI underlines built for pages posted since the chapter was last republished, so
     * only those take part in overlap merging.
     */
    private val chapterUnderLineMap = HashMultimap.create<Int, UnderlineUIData>()

    override fun getChapterUnderlines(chapterUid: Int): LiveData<List<BookMarkNote>>? {
        return getChapterLiveData(chapterUid)
    }

    override fun getPageUnderlines(chapterUid: Int, pageNum: Int): LiveData<List<UnderlineUIData>>? {
        return getPageData(chapterUid,pageNum)
    }


    fun init(bookId: String, readerCursor: WRReaderCursor) {
        init(bookId)
        mReaderCursor = readerCursor
    }

    /**
     * Merges the new UI range with every cached underline it overlaps, takes the style of the last
     * one merged and queues the merged ids for deletion; e.g. an existing 10..20 and a new 15..30
     * become one underline over 10..30.
     */
    override fun newUnderline(chapterUid: Int, uiStart: Int, uiEnd: Int): Bookmark {
        // 继承即存在的重复划线的样式值
        var style = UnderlineStyle.lastStyle().styleId

        // May be null, in which case the note and the save request carry no translate mode.
        val translate = mReaderCursor.hasTranslateContent(chapterUid, uiStart, uiEnd)

        var start: Int = uiStart
        var end: Int = uiEnd

        val list = ArrayList<String>()
        // Guava returns a live view here, so the removeAll below deletes from the multimap itself.
        val set = chapterUnderLineMap[chapterUid]
        set.forEach {
            // start and end widen as the loop runs, so each later entry is tested against the
            // union built so far, in set iteration order.
            if (Maths.intersection(it.startPos, it.endPos, start, end, cacheArray)) {
                style = it.underline.style
                list.add(it.underline.bookMarkId)
                Maths.union(it.startPos, it.endPos, start, end, cacheArray)
                start = cacheArray[0]
                end = cacheArray[1]
            }
        }

        // Merged entries leave the cache so they stop counting as overlaps before the chapter is
        // reloaded.
        set.removeAll { list.contains(it.underline.bookMarkId) }

        val newUnderline = BookMarkNote()

        newUnderline.bookId = mBookId
        newUnderline.bookMarkId = WRKotlinService.of<NoteService>().generateBookMarkId()
        newUnderline.type = 1
        newUnderline.style = style
        newUnderline.translateMode = translate?.value()
        val sb = StringBuilder()
        sb.append(mReaderCursor.uiPos2dataPosInChar(chapterUid, start))
        // The range is the data start alone, or start-end, where end + 1 places the stored end one
        // past the last underlined character; e.g. UI 10..30 stores the data positions of 10 and
        // 31.
        if (end >= start) {
            sb.append("-").append(mReaderCursor.uiPos2dataPosInChar(chapterUid, end + 1))
        }

        val markContent = mReaderCursor.getContentInChar(chapterUid, start, end, true)
        val markText = markContent.replace("[\\r\\n]".toRegex(), "")
        // Saving runs asynchronously; the note is added to the local list right away below.
        newUnderline(newUnderline.bookMarkId, chapterUid, sb.toString(), markText,
                style, translate?.value(), list)
        newUnderline.range = sb.toString()
        // Fills rangeStart and rangeEnd, which postPageData needs to place the note on a page.
        newUnderline.parseRange()

        var bookMarkNotes = chapterData?.get(chapterUid)
        // Appends to the chapter list or creates it; if chapterData is null nothing is stored.
        bookMarkNotes?.add(newUnderline) ?: run { chapterData?.put(chapterUid, mutableListOf(newUnderline)) }
        postChapterData(chapterUid)

        WRLog.log(Log.VERBOSE, TAG, "newUnderline:${newUnderline.bookId}, $chapterUid,$start,$end,$style")
        return newUnderline
    }


    /**
     * 监听页面变化
     */
    fun notifyPageChanged() {
        setDirty()
    }


    override fun postChapterData(chapterUid: Int) {
        // The cached UI entries derive from the chapter list being republished, so they are
        // dropped first and postPageData rebuilds them.
        chapterUnderLineMap[chapterUid].clear()
        super.postChapterData(chapterUid)
    }

    override fun postPageData(chapterUid: Int,
                              pageNum: Int, liveData: MutableDirtyLiveData<List<UnderlineUIData>>) {
        val underlineList: List<BookMarkNote>? = chapterData?.get(chapterUid)
        // A missing or empty list and an unknown chapter index each post an empty list at once,
        // without background work.
        if (underlineList == null || underlineList.isEmpty()) {
            liveData.postValue(ArrayList())
            return
        }
        val chapterIndex = mReaderCursor.getChapterIndex(chapterUid)
        if (chapterIndex == null) {
            liveData.postValue(ArrayList())
            return
        }

        val pageInterval = mReaderCursor.pageInterval(pageNum)
        Observable.fromCallable {
            val book = mReaderCursor.book
            val translateMode: TranslateMode = TranslateHelper.showingTranslateMode(book)
            val isChangeTranslate = translateMode.isTraditionTranslate

            val uiUnderlineList = ArrayList<UnderlineUIData>()
            underlineList.forEach {
                // Entries whose range string is not a range are skipped.
                if (Maths.isRange(it.range)) {
                    // A traditional translate mode re-parses the range for that mode; otherwise
                    // the plain range is parsed.
                    if (isChangeTranslate) {
                        it.parseTranslateRange(translateMode)
                    } else {
                        it.parseRange()
                    }
                    // HTML offsets become text positions shifted by the chapter prefix; e.g.
                    // html2txt giving 40 with a prefix of 5 yields 45.
                    val start = chapterIndex.html2txt(it.rangeStart) + chapterIndex.prefixLengthInChar
                    val end = chapterIndex.html2txt(it.rangeEnd) + chapterIndex.prefixLengthInChar
                    // The page end is taken as exclusive, hence the - 1 before the inclusive
                    // overlap test.
                    if (Maths.intersection(pageInterval[0], pageInterval[1] - 1, start, end, cacheArray)) {
                        val uiUnderlineData = UnderlineUIData(it, start, end)
                        uiUnderlineData.rangeTranslateMode = it.rangeTranslateMode
                        uiUnderlineList.add(uiUnderlineData)
                    }
                }
            }
            return@fromCallable uiUnderlineList
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // On failure the page gets an empty list, and onErrorResumeNext ends the
                    // stream quietly so subscribe never runs.
                    WRLog.log(Log.ERROR, TAG, "postPageData failed", it)
                    liveData.postValue(ArrayList())
                }
                .onErrorResumeNext { Observable.empty() }
                .subscribe {
                    // Results collect in the chapter cache on the main thread, and newUnderline
                    // reads that cache for overlaps.
                    chapterUnderLineMap.putAll(chapterUid, it)
                    liveData.postValue(it)
                }
    }

    override fun refreshChapterData(chapterUid: Int) {
        refreshUnderlines(chapterUid)
    }

    override fun refreshUnderlines(chapterUid: Int) {
        Observable.fromCallable {
            WRKotlinService.of<NoteService>().getUnderlinesInBookChapter(mBookId, chapterUid)
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    WRLog.log(Log.DEBUG, TAG, "refreshUnderlines success")
                    // The fetched notes replace the chapter list as a new mutable copy.
                    chapterData?.put(chapterUid, it.toMutableList())

                    postChapterData(chapterUid)
                }, { WRLog.log(Log.ERROR, TAG, "refreshUnderlines failed", it) })
    }

    override
    fun removeUnderlines(chapterUid: Int, underlineIds: List<String>) {
        // 上传状态下本地先推送给ui更新
        chapterData?.get(chapterUid)?.removeAll {
            // Logs every entry checked, not only the ones removed.
            WRLog.log(Log.DEBUG, TAG, "removeUnderlines : ${it.bookMarkId}")
            underlineIds.contains(it.bookMarkId)
        }
        postChapterData(chapterUid)

        Observable.fromCallable {
            WRKotlinService.of<NoteService>().removeUnderLines(underlineIds)
            true
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the chapter is reloaded; on failure it is only logged and the
                    // local removal stays.
                    refreshUnderlines(chapterUid)
                    mReaderCursor.noteAction?.setDirty()
                }, {
                    WRLog.log(Log.ERROR, TAG, "addUnderlineAction failed", it)
                })
    }

    /**
     * 重绘划线
     */
    fun setDirty() {
        markPageDirty()
    }

    override
    fun updateUnderline(underline: Bookmark,
                        @UnderlineStyle.Style style: Int) {
        val bookMarkId = underline.bookMarkId

        // A null or blank id returns before any state changes.
        if (bookMarkId == null || bookMarkId.isBlank()) {
            return
        }

        underline.style = style

        // The passed bookmark and the chapter list entry may be different objects, so both get the
        // new style.
        val bookMark = chapterData?.get(underline.chapterUid)?.find {
            it.bookMarkId == underline.bookMarkId
        }

        bookMark?.style = style

        postChapterData(underline.chapterUid)

        // Errors are swallowed and no reload follows, so the local style stays either way.
        WRKotlinService.of<NoteService>().updateBookmark(bookMarkId,
                style).subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
                .subscribe()
    }

    private fun newUnderline(bookmarkId: String, chapterUid: Int,
                             range: String, markText: String,
                             @UnderlineStyle.Style style: Int,
                             translate: String?,
                             removeUnderlineIds: List<String>) {
        Observable.fromCallable {
            // Merged underlines are deleted before the add in the same background chain; if
            // deletion throws, the add is skipped and the error is logged.
            WRKotlinService.of<NoteService>().removeUnderLines(removeUnderlineIds)
            return@fromCallable mReaderCursor.getChapterIndex(chapterUid)
        }.flatMap {
            var text = markText
            // Blank selected text falls back to the book title.
            if (markText.isBlank()) {
                text = mReaderCursor.book.title
            }
            // Without a chapter index the sequence is Int.MIN_VALUE and the chapter title is
            // empty.
            val chapterSequence = it?.sequence ?: Int.MIN_VALUE
            WRKotlinService.of<NoteService>().addUnderLine(mBookId, bookmarkId,
                    chapterUid, chapterSequence, range,
                    text, it?.title ?: "",
                    style, translate)

        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshUnderlines(chapterUid)
                    // The cursor's note action, if any, is marked dirty after the reload starts.
                    mReaderCursor.noteAction?.setDirty()
                }, {
                    WRLog.log(Log.ERROR, TAG, "addUnderlineAction failed", it)
                })
    }
}
