/*
 * Keeps a book's best-bookmark list for the reader. It loads marks from the local database on a
 * background scheduler, turns each into a ranged copy and publishes the results to main-thread
 * LiveData, both for the whole book and for each chapter. The whole-book load feeds two orderings,
 * by chapter and by hot count, plus a size. The chapter load fills the inherited chapter map. A
 * network sync reloads both. Call init(bookId, readerCursor) first, because every load and every
 * page lookup reads the cursor.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.bestmarkcontentservice.model.BestBookMarkList
import com.tencent.calvaza.bestmarkcontentservice.model.BestMarkContentService
import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction
import com.tencent.calvaza.reader.container.extra.BestBookMarkUIData
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import kotlin.Pair
import moai.core.utilities.Maths
import rx.android.schedulers.AndroidSchedulers

class BestBookMarkViewModel(application: Application) : BookChapterPageViewModel<RangedBestMarkContent, RangedBestMarkContent>(application, false, false, false), BestBookMarkAction {

    private val _sizeLiveData = MutableLiveData<Int>()

    private val _sortByHotLiveData = MutableLiveData<List<RangedBestMarkContent>>()

    private val _sortByChapterLiveData = MutableLiveData<List<RangedBestMarkContent>>()


    private val _showLineInReader = MutableLiveData<Pair<RangedBestMarkContent, List<RangedBestMarkContent>>>()


    /**
     * When this is set and not empty, each whole-book refresh looks for the mark with this id and
     * posts it, together with the hot-sorted list, to showLineInReader.
     */
    var lineBestBookMarkId: String? = null

    /**
     * Holds the reader cursor; reading it before init(bookId, readerCursor) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mReaderCursor: WRReaderCursor

    /**
     * The cursor is assigned before the refresh starts because the refresh pipeline reads
     * mReaderCursor.book.
     */
    fun init(bookId: String, readerCursor: WRReaderCursor) {
        init(bookId)
        mReaderCursor = readerCursor
        refreshBestMarkContent()
    }

    /**
     * Returns whatever the last whole-book refresh posted, so it is null until the first load has
     * finished.
     */
    fun getCacheBestBookMark(isSortByHot: Boolean): List<RangedBestMarkContent>? {
        return if (isSortByHot) {
            sortByHotLiveData.value
        } else {
            sortByChapterLiveData.value
        }
    }

    /**
     * Scans the chosen cached list in order and returns the first mark whose bookmarkId equals id,
     * or null.
     */
    fun getCacheBestBookMarkById(id: String, isSortByHot: Boolean): RangedBestMarkContent? {
        return getCacheBestBookMark(isSortByHot)?.find {
            id == it.bookmarkId
        }
    }

    /**
     * Maps a stored data offset in a chapter to a UI character position through the cursor, then
     * subtracts offset, which is 0 by default.
     */
    private fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int, offset: Int = 0): Int {
        return mReaderCursor.dataPos2UiPosInChar(chapterUid, dataPos) - offset
    }

    override fun getChapterBestBookMarks(chapterUid: Int): LiveData<List<RangedBestMarkContent>>? {
        return getChapterLiveData(chapterUid)
    }

    override val allListSize: LiveData<Int>
        get() = sizeLiveData

    override val allListSortByHot: LiveData<List<RangedBestMarkContent>>?
        get() = sortByHotLiveData

    override val allListSortByChapter: LiveData<List<RangedBestMarkContent>>?
        get() = sortByChapterLiveData

    override fun getPageBestBookMarks(chapterUid: Int, pageNum: Int): List<BestBookMarkUIData> {
        // Gives an empty list when chapterData is null or holds no entry for this chapter.
        val list = (chapterData?.get(chapterUid) ?: return ArrayList())
        if (list.isNullOrEmpty()) {
            return ArrayList()
        }

        val result = ArrayList<BestBookMarkUIData>()

        //一页的文本范围
        val pageInterval = mReaderCursor.pageInterval(pageNum)
        val pageStart = pageInterval[0]
        // The page's end bound is exclusive, so it becomes inclusive here: an interval of [100,
        // 250] is compared as 100..249.
        val pageEnd = pageInterval[1] - 1

        list.forEach {

            val pageMarkStart = dataPos2UiPosInChar(chapterUid, it.rangeStart)
            val pageMarkEnd = dataPos2UiPosInChar(chapterUid, it.rangeEnd)

            // A mark is kept when Maths.intersection reports that it overlaps the page. Its own UI
            // start and end are stored unchanged, so a mark at 240..260 on the page above keeps
            // 260 as its end.
            if (Maths.intersection(pageStart, pageEnd, pageMarkStart, pageMarkEnd, cacheArray)) {
                val bestBookMark = BestBookMarkUIData(
                        bestMarkContent = it,
                        startPosInChar = pageMarkStart,
                        endPosInChar = pageMarkEnd
                )

                result.add(bestBookMark)
            }
        }
        return result
    }

    private fun notifyLineInReader(list: List<RangedBestMarkContent>) {
        lineBestBookMarkId?.let { bookmarkId ->
            if (bookmarkId.isNotEmpty()) {
                // Nothing is posted when no mark in the list has the wanted id.
                list.find { content -> bookmarkId == content.bookmarkId }?.let { rc ->
                    _showLineInReader.value = Pair(rc, list)
                }
            }
        }
    }

    override fun refreshBookData() {
        refreshBestMarkContent()
    }

    override fun refreshChapterData(chapterUid: Int) {
        refreshChapterBestMarkContent(chapterUid)
    }

    private fun refreshBestMarkContent() {
        WRKotlinService.of(BestMarkContentService::class.java)
                .getBestBookMarksFromDB(mBookId)
                .map {
                    // The list-info lookup runs for its effect only, and the bookmark list passes
                    // through unchanged.
                    WRKotlinService.of(ListInfoService::class.java).getListInfo(BestBookMarkList.generateListInfoId(mBookId))
                    it
                }
                .map {
                    val book: Book? = mReaderCursor.book
                    val translateMode: TranslateMode = TranslateHelper.showingTranslateMode(book)
                    val isTraditionTranslate = translateMode.isTraditionTranslate
                    val sortByChapter = ArrayList<RangedBestMarkContent>()
                    val sortByHotList = ArrayList<RangedBestMarkContent>()
                    it.forEach { content ->
                        val rangedBestMarkContent = RangedBestMarkContent()
                        rangedBestMarkContent.cloneFrom(content)
                        // The translate mode is read once per load. In Traditional Chinese mode
                        // ranges are parsed with that mode, and otherwise with parseRange; the
                        // chapter load always uses parseRange.
                        if (isTraditionTranslate){ // 繁中模式
                            rangedBestMarkContent.parseTranslateRange(translateMode)
                        }else{
                            rangedBestMarkContent.parseRange()
                        }

                        // Both lists hold the same objects, and the two sorts below only reorder
                        // them.
                        sortByChapter.add(rangedBestMarkContent)
                        sortByHotList.add(rangedBestMarkContent)
                    }
                    // Uses the natural ordering of RangedBestMarkContent.
                    sortByChapter.sort()
                    if (sortByHotList.size > 1) {
                        // sortByDescending is stable, so marks with equal totalCount keep their
                        // database order.
                        sortByHotList.sortByDescending {
                            it.totalCount
                        }
                    }
                    Pair(sortByChapter, sortByHotList)
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ p ->
                    _sortByChapterLiveData.value = p.first
                    // The size is taken from the hot list, which holds the same number of items as
                    // the chapter list.
                    _sortByHotLiveData.value = p.second
                    _sizeLiveData.value = p.second.size
                    // Runs after the lists are set, so an observer of showLineInReader can already
                    // read the new lists.
                    notifyLineInReader(p.second)
                }, {e->
                    WRLog.log(Log.ERROR, TAG, "refreshBestMarkContent failed", e)
                })
    }

    private fun refreshChapterBestMarkContent(chapterUid: Int) {
        // Int.MIN_VALUE makes the method return without reading the database.
        if (chapterUid == Int.MIN_VALUE) {
            return
        }
        WRKotlinService.of(BestMarkContentService::class.java).getChapterBestBookMarksFromDB(mBookId, chapterUid)
                .map { list ->
                    list.map {
                        RangedBestMarkContent().apply {
                            cloneFrom(it)
                            parseRange()
                        }
                    }.sorted()
                }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ list ->
                    chapterData?.put(chapterUid, list.toMutableList())
                    // The map is updated first so that postChapterData publishes the new sorted
                    // list for this chapter.
                    postChapterData(chapterUid)
                }, {e->
                    WRLog.log(Log.ERROR, TAG, "refreshChapterBestMarkContent failed", e)
                })
    }

    /**
     * 从后台获取内容后，需要知道用户喜欢的内容排行，实时更新到前台
     */
    override fun syncBestBookMarks() {
        // There is no observeOn here, so the success callback runs on the background scheduler.
        // The two refresh methods move to the main thread themselves before they touch LiveData.
        // After the sync, the whole book is reloaded, along with each chapter the reader's view
        // reports as visible.
        WRKotlinService.of(BestMarkContentService::class.java).synBestBookMarks(mBookId)
                .subscribeOn(WRSchedulers.background())
                .subscribe ( { _ ->
                    refreshBestMarkContent()
                    mReaderCursor.viewContainer().visibleChapters?.forEach { chapterUid ->
                        refreshChapterBestMarkContent(chapterUid)
                    }
                }, { error ->
                    WRLog.log(Log.ERROR, TAG, "syncBestBookMarks failed", error)
                })
    }

    /**
     * Read-only view of the mark to show in the reader, paired with the full hot-sorted list.
     */
    val showLineInReader: LiveData<Pair<RangedBestMarkContent, List<RangedBestMarkContent>>>
        get() = _showLineInReader

    /**
     * Read-only views of the size and of the two sorted lists, which the overridden interface
     * properties above return.
     */
    val sizeLiveData: LiveData<Int>
        get() = _sizeLiveData
    val sortByHotLiveData: LiveData<List<RangedBestMarkContent>>
        get() = _sortByHotLiveData
    val sortByChapterLiveData: LiveData<List<RangedBestMarkContent>>
        get() = _sortByChapterLiveData
}
