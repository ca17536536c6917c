/*
 * Supplies best-mark data for a book through two kinds of adapter: one for the whole book, and one
 * for each chapter, held by weak reference. Each adapter is filled from a database query on a
 * background scheduler, and the update lands on the main thread. A getter creates its adapter on
 * first use, or reloads it when called on the main thread and the adapter is dirty. Chapter
 * adapters turn stored marks into page marks: the reader cursor maps each mark's data positions to
 * UI positions, and only marks overlapping the page interval are kept. Sync methods call the
 * service's sync and then reload; chapter syncs run at most once an hour per chapter.
 */
package com.tencent.calvaza.reader.container.extra

import android.util.Log
import android.util.SparseLongArray
import androidx.lifecycle.LiveData

import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.markcontent.bestmark.model.BestBookMarkList
import com.tencent.calvaza.markcontent.bestmark.model.BestMarkContentService
import com.tencent.calvaza.model.domain.BestMarkContent
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.lang.ref.WeakReference

import kotlin.math.abs

import moai.concurrent.Threads
import moai.core.utilities.Maths

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BestBookMarkActionImpl(private val mBookId: String,
                             private val mReaderCursor: WRReaderCursor,
                             private val fragment: BaseFragment)
    : BestBookMarkAction {

    /**
     * Book-wide adapter, created lazily by getBestBookMarks; its converter turns raw
     * BestMarkContent into RangedBestMarkContent with parsed ranges.
     */
    private var mBestBookMark: BaseUIDataAdapter<BestMarkContent, RangedBestMarkContent>? = null
    /**
     * Set by addEmphasis; while non-null, page conversion drops every other mark and shows only
     * this one, and only if it lies in the page's chapter and interval.
     */
    private var quoteBestMarkContent: RangedBestMarkContent?=null

    /**
     * Scratch output buffer for Maths.intersection, reused by every conversion rather than
     * allocated per mark.
     */
    private val cacheArray = IntArray(2)
    /**
     * Chapter uid to adapter, held weakly so an adapter nobody else references can be collected;
     * every access synchronizes on the map itself.
     */
    private val mChapterBestBookMarks = HashMap<Int, WeakReference<BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>>>()
    /**
     * Chapter uid to the time in milliseconds of its last sync request; a missing entry reads as
     * 0.
     */
    private val chapterSyncTimes = SparseLongArray()

    /**
     * Maps positions within the given chapter (the converter passes the chapter of its page).
     */
    private fun dataPos2UiPosInChar(chapterUid: Int, dataPos: Int, offset: Int = 0) =
            mReaderCursor.dataPos2UiPosInChar(chapterUid, dataPos) - offset

    /**
     * Converts a chapter's ranged marks into the marks visible on one page, with chapter-relative
     * UI positions.
     */
    private val mBestMarkContentConverter =
        object : BaseUIDataAdapter.UIDataConverter<RangedBestMarkContent, BestBookMarkUIData> {

        override fun convertToUIData(page: Int, list: List<RangedBestMarkContent>?): List<BestBookMarkUIData> {
            if (list.isNullOrEmpty()) {
                return mutableListOf()
            }
            // The cursor places the requested page in its chapter; a page with no real chapter
            // (none loaded, or a virtual page) shows no marks.
            val chapterUid = mReaderCursor.getChapterUidByPage(page)
            if (!WRReaderCursorImpl.isRealChapterUid(chapterUid)) {
                return mutableListOf()
            }

            val array = mutableListOf<BestBookMarkUIData>()
            // With a quote set, only the quoted mark is shown.
            if (quoteBestMarkContent == null) {
                val interval = mReaderCursor.pageInterval(page)
                val intervalLeft = interval[0]
                // The interval end is treated as exclusive, so the last character is end - 1; for
                // example, interval [100, 250] gives the inclusive range 100..249 for the overlap
                // test.
                val intervalRight = interval[1] - 1
                list.forEach {
                    val rangeStart = dataPos2UiPosInChar(chapterUid, it.rangeStart)
                    val rangeEnd = dataPos2UiPosInChar(chapterUid, it.rangeEnd)
                    // The stored positions are the mark's full UI range, not the part clipped to
                    // the page.
                    if (Maths.intersection(intervalLeft, intervalRight, rangeStart, rangeEnd, cacheArray)) {
                        array.add(BestBookMarkUIData(it, rangeStart, rangeEnd))
                    }
                }
            }

            // Read the field once into a local so the null check and the later reads see the same
            // value, since addEmphasis can replace the field.
            val quoteBestMarkContent = this@BestBookMarkActionImpl.quoteBestMarkContent
            // The quoted mark is added only on pages of its own chapter.
            if (quoteBestMarkContent != null && chapterUid == quoteBestMarkContent.chapterUid) {
                val interval = mReaderCursor.pageInterval(page)
                val intervalLeft = interval[0]
                val intervalRight = interval[1] - 1
                val rangeStart = dataPos2UiPosInChar(chapterUid, quoteBestMarkContent.rangeStart)
                val rangeEnd = dataPos2UiPosInChar(chapterUid, quoteBestMarkContent.rangeEnd)
                if (Maths.intersection(intervalLeft, intervalRight, rangeStart, rangeEnd, cacheArray)){
                    array.add(BestBookMarkUIData(quoteBestMarkContent, rangeStart, rangeEnd))
                }
            }

            return array
        }
    }

    /**
     * Reloads all of the book's marks in the background and pushes them into the book-wide adapter
     * on the main thread, bound to the fragment lifecycle. On failure the adapter is told its
     * update failed and the error is logged.
     */
    private fun refreshBestMarkContent() {
        WRKotlinService
                .of(BestMarkContentService::class.java)
                .getBestBookMarksFromDB(mBookId)
                .doOnNext {
                    WRKotlinService
                            .of(ListInfoService::class.java)
                            .getListInfo(BestBookMarkList.generateListInfoId(mBookId))
                }
                .subscribeOn(WRSchedulers.background())
                .compose(fragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mBestBookMark?.update(it)
                }) {
                    mBestBookMark?.updateFailed()
                    WRLog.log(Log.ERROR, TAG, "refreshBestMarkContent failed", it)
                }
    }

    private fun refreshChapterBestMarkContent(chapterUid: Int) {
        // Int.MIN_VALUE means no chapter, so nothing is loaded.
        if (chapterUid == Int.MIN_VALUE) {
            return
        }
        WRKotlinService.of(BestMarkContentService::class.java)
                .getChapterBestBookMarksFromDB(mBookId, chapterUid)
                .map {
                    // Wraps each stored mark and parses its range string so start and end
                    // positions are ready for page conversion.
                    it.map { content ->
                        RangedBestMarkContent().apply {
                            cloneFrom(content)
                            parseRange()
                        }
                    }.toList()
                }
                .subscribeOn(WRSchedulers.background())
                .compose(fragment.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The adapter is looked up again on delivery because it is only weakly held;
                    // if it was collected in the meantime, the result is dropped.
                    val adapter: BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>?
                    synchronized(mChapterBestBookMarks) {
                        val ref = mChapterBestBookMarks[chapterUid]
                        adapter = ref?.get()
                    }
                    adapter?.update(it)
                }, {
                    WRLog.log(Log.ERROR, TAG, "refreshChapterBestMarkContent failed", it)
                })
    }

    /**
     * Sets the emphasized quote; a null range leaves any previous quote in place. Nothing here
     * re-converts pages already shown.
     */
    fun addEmphasis(chapterUid: Int, range: String?) {
        if (range == null) return
        quoteBestMarkContent = RangedBestMarkContent()
        quoteBestMarkContent?.chapterUid = chapterUid
        quoteBestMarkContent?.range = range
        quoteBestMarkContent?.parseRange()
    }

    /**
     * Returns the book-wide adapter, creating it on the first call. Creation triggers a database
     * load; later calls reload only from the main thread and only when the adapter is dirty.
     */
    fun getBestBookMarks(): BaseUIDataAdapter<BestMarkContent, RangedBestMarkContent> {
        var updateData = false
        // The check inside the lock makes only one instance become mBestBookMark and receive the
        // converter and the initial load.
        val adapter = mBestBookMark ?: BaseUIDataAdapter<BestMarkContent, RangedBestMarkContent>().apply {
            synchronized(this@BestBookMarkActionImpl) {
                if (mBestBookMark == null) {
                    mBestBookMark = this
                    setUIDataConverter(
                            object : BaseUIDataAdapter.UIDataConverter<BestMarkContent, RangedBestMarkContent> {
                                override fun convertToUIData(page: Int, list: List<BestMarkContent>?):
                                        List<RangedBestMarkContent>? {
                                    return list?.map {
                                        RangedBestMarkContent().apply {
                                            cloneFrom(it)
                                            parseRange()
                                        }
                                    }?.toList()
                                }
                            }
                    )
                    updateData = true
                }
            }
        }

        // && binds tighter than ||: reload when the adapter was just created, or when on the main
        // thread and the adapter is dirty.
        if (updateData || Threads.isOnMainThread() && adapter.isDirty) {
            refreshBestMarkContent()
        }
        return adapter
    }

    /**
     * Caches one LiveData per chapter, built over that chapter's adapter and reading its data.
     */
    private val mChapterLiveData = UIDataAdapterLiveDataCache<List<RangedBestMarkContent>>()

    override fun getChapterBestBookMarks(chapterUid: Int): LiveData<List<RangedBestMarkContent>>? {
        val adapter = getChapterBestBookMarkAdapter(chapterUid)
        // Getting the adapter first also starts a database load when the adapter is new or dirty.
        return mChapterLiveData.get(chapterUid, adapter) { adapter.data }
    }

    /** The chapter's marks that fall on the page (the adapter converts and caches them; main thread). */
    override fun getPageBestBookMarks(chapterUid: Int, page: Int): List<BestBookMarkUIData> =
            getChapterBestBookMarkAdapter(chapterUid).getUIData(page).orEmpty()

    /**
     * Finds the chapter adapter under the map lock, or creates one with the shared page converter
     * and registers it. A new adapter, or a dirty one on the main thread, triggers a reload of
     * that chapter.
     */
    private fun getChapterBestBookMarkAdapter(chapterUid: Int): BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData> {
        var updateData = false
        val adapter = synchronized(mChapterBestBookMarks) {
            val adapterRef = mChapterBestBookMarks[chapterUid]
            (adapterRef?.get() ?: BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>().apply {
                updateData = true
                setUIDataConverter(mBestMarkContentConverter)
                mChapterBestBookMarks[chapterUid] =
                        WeakReference(this as BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>)
            })
        }

        if (updateData || Threads.isOnMainThread() && adapter.isDirty) {
            refreshChapterBestMarkContent(chapterUid)
        }
        return adapter
    }

    /**
     * Collects live adapters under the lock, then notifies them outside it, so listeners run
     * without holding the map lock.
     */
    fun notifyChanged() {
        val list = mutableListOf<BaseUIDataAdapter<RangedBestMarkContent, BestBookMarkUIData>>()
        synchronized(mChapterBestBookMarks) {
            for ((_, weakRef) in mChapterBestBookMarks) {
                weakRef.get()?.let {
                    list.add(it)
                }
            }
        }

        for (adapter in list) {
            adapter.notifyChanged()
        }
    }

    /**
     * Syncs the book's marks in the background, then reloads the book-wide adapter and the current
     * chapter; errors are only logged. Unlike the refreshes, this chain is not bound to the
     * fragment lifecycle.
     */
    override fun syncBestBookMarks() {
        WRKotlinService
                .of(BestMarkContentService::class.java)
                .synBestBookMarks(mBookId)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    refreshBestMarkContent()
                    // If there is no current chapter, this uid is Int.MIN_VALUE and the chapter
                    // refresh returns at once.
                    refreshChapterBestMarkContent(mReaderCursor.currentChapterUid())
                }, {
                    WRLog.log(Log.ERROR, TAG, "syncBestBookMarks failed", it)
                })
    }

    /**
     * Syncs, then always reads the marks back from the database. A sync error is logged and
     * replaced by a single true value, so the stored marks still load.
     */
    override fun syncBestBookMarksObservable(): Observable<List<RangedBestMarkContent>> =
            WRKotlinService
                    .of(BestMarkContentService::class.java)
                    .synBestBookMarks(mBookId)
                    .doOnError { WRLog.log(Log.ERROR, TAG, "synBestBookMarks failed when try get new data", it) }
                    .onErrorResumeNext(Observable.just(true))
                    .flatMap {
                        WRKotlinService.of(BestMarkContentService::class.java)
                                .getBestBookMarksFromDB(mBookId)
                    }.map {
                        mutableListOf<RangedBestMarkContent>().apply {
                            it.forEach { content ->
                                add(RangedBestMarkContent().apply {
                                    cloneFrom(content)
                                    parseRange()
                                })
                            }
                            // Sorted by RangedBestMarkContent's own ordering.
                            sort()
                        }
                    }

    fun syncChapterBestBookMarks(chapterUid: Int) {
        // Last sync time, or 0 if the chapter was never synced, so the first call always passes
        // the check below.
        val now = chapterSyncTimes.get(chapterUid, 0)
        val nowTime = System.currentTimeMillis()
        // One hour is 3,600,000 ms. For a last sync at t, a call at t+30 min returns early and a
        // call at t+61 min syncs. abs also skips the sync when the stored time is less than an
        // hour ahead of the clock.
        if (abs(now - nowTime) < 1 * 60 * 60 * 1000) {
            return
        }
        // The time is recorded before the request, so a failed sync still waits an hour before it
        // is tried again.
        chapterSyncTimes.put(chapterUid, nowTime)
        WRKotlinService
                .of(BestMarkContentService::class.java)
                .synChapterBestBookMarks(mBookId, chapterUid.toString())
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    refreshChapterBestMarkContent(chapterUid)
                }, {
                    WRLog.log(Log.ERROR, TAG, "syncChapterBestBookMarks failed", it)
                })
    }

    companion object {
        private val TAG = BestBookMarkActionImpl::class.java.simpleName
    }
}
