/*
 * Keeps LiveData at three levels, one for the book, one per chapter uid and one per page uid, with
 * the constructor flags deciding which levels exist. Getters create or recycle a holder on demand,
 * then call a subclass hook when it is dirty or re-post its current value otherwise. Pooled
 * holders may have served other keys, so their stored chapterUid and pageNum are used to drop old
 * map entries before the holder is filed under new keys.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import android.util.Log
import android.util.SparseArray
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import com.google.common.collect.HashMultimap
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel

@Suppress("UNCHECKED_CAST")
@StabilityInferred(parameters = 0)
abstract class BookChapterPageViewModel<T, U>(
        application: Application,
        book: Boolean = true,
        chapter: Boolean = true,
        page: Boolean = true,
) : BaseViewModel(application) {
    val cacheArray = IntArray(2)
    val TAG = javaClass.simpleName
    private val liveDataGenerator = MutableDirtyLiveDataPool<T, U>()

    /**
     * Set by init; reading it earlier throws, since it is lateinit.
     */
    lateinit var mBookId: String

    protected var mIsUploadBook: Boolean = false

    fun init(bookId: String) {
        mBookId = bookId
        mIsUploadBook = BookHelper.isUploadBook(bookId)
    }


    // for book/chapter/page
    var _bookLiveData: MutableDirtyLiveData<List<T>>? = null
    var bookData: MutableList<T>? = null
    var _chapterLiveData: SparseArray<MutableDirtyLiveData<List<T>>>? = null
    var chapterData: SparseArray<MutableList<T>>? = null
    var _pageLiveData: SparseArray<MutableDirtyLiveData<List<U>>>? = null
    /**
     * Groups the page holders by chapter uid so one chapter update reaches all of its pages;
     * fillPageLiveData moves a holder to a new key when its chapter changes.
     */
    var _chapterPageLiveData: HashMultimap<Int, MutableDirtyLiveData<List<U>>>? = null

    init {
        if (book) {
            _bookLiveData = MutableDirtyLiveData()
            bookData = ArrayList<T>()
        }
        if (chapter) {
            _chapterLiveData = SparseArray()
            chapterData = SparseArray()
        }
        if (page) {
            _pageLiveData = SparseArray()
            _chapterPageLiveData = HashMultimap.create()
        }
    }

    /**
     * Reading this has side effects: a dirty holder triggers refreshBookData and stays dirty until
     * postBookData runs, while a clean one is re-posted with the current bookData.
     */
    val bookLiveData: LiveData<List<T>>?
        get() = _bookLiveData?.also { liveData ->
                if (liveData.dirty) {
                    refreshBookData()
                } else {
                    postBookData()
                }
            }

    fun postBookData() {
        _bookLiveData?.dirty = false
        _bookLiveData?.postValue(bookData)
    }

    /**
     * A dirty holder has its flag cleared before refreshChapterData; a clean one re-posts its own
     * value, so observers are notified again on each call.
     */
    fun getChapterLiveData(chapterUid: Int): LiveData<List<T>>? {
        fillChapterLiveData(chapterUid)
        return _chapterLiveData?.get(chapterUid)?.also { liveData ->
            if (liveData.dirty) {
                liveData.dirty = false
                refreshChapterData(chapterUid)
            } else {
                liveData.postValue(liveData.value)
            }
        }
    }

    /**
     * Acts only when no holder is mapped yet. A recycled holder still carries its old uid, e.g. 5,
     * so key 5 is removed before the holder is stored under the requested uid, e.g. 7.
     */
    private fun fillChapterLiveData(chapterUid: Int) {
        val chapterLiveData = _chapterLiveData?.get(chapterUid)
        if (chapterLiveData == null) {
            _chapterLiveData?.let { array ->
                val liveData = liveDataGenerator.getEmptyChapterLiveData()
                if (liveData.clearCache) {
                    _chapterLiveData?.remove(liveData.chapterUid)
                }
                liveData.chapterUid = chapterUid
                array.put(chapterUid, liveData)
            }
        }
    }

    /**
     * A new page gets a pool holder. A recycled one is first unlinked from its old page key and
     * chapter bucket, where removing through the multimap's get view removes the entry itself, and
     * is then filed under both keys. An existing page's holder is moved between buckets, e.g. from
     * chapter 3 to chapter 4.
     */
    private fun fillPageLiveData(chapterUid: Int, pageUid: Int) {
        val pageLiveData = _pageLiveData?.get(pageUid)
        if (pageLiveData == null) {
            val liveData = liveDataGenerator.getEmptyPageLiveData()
            if (liveData.clearCache) {
                _pageLiveData?.remove(liveData.pageNum)
                _chapterPageLiveData
                        ?.get(liveData.chapterUid)
                        ?.remove(liveData)
            }
            liveData.pageNum = pageUid
            liveData.chapterUid = chapterUid
            _pageLiveData?.put(pageUid, liveData)
            _chapterPageLiveData?.put(chapterUid, liveData)
        } else {
            if (_pageLiveData?.get(pageUid) != null) {
                val liveData = _pageLiveData?.get(pageUid)
                _chapterPageLiveData?.remove(liveData?.chapterUid, liveData)
                liveData?.chapterUid = chapterUid
                _chapterPageLiveData?.put(chapterUid, liveData)
            }
        }
    }

    /**
     * Works like getChapterLiveData, but a dirty holder is passed to postPageData for the subclass
     * to fill.
     */
    fun getPageData(chapterUid: Int, pageUid: Int): LiveData<List<U>>? {
        fillPageLiveData(chapterUid, pageUid)
        return _pageLiveData?.get(pageUid)?.also { liveData ->
            if (liveData.dirty) {
                liveData.dirty = false
                postPageData(chapterUid, pageUid, liveData)
            } else {
                liveData.postValue(liveData.value)
            }
        }
    }

    /**
     * Empty hooks; subclasses load data and post it into the holders.
     */
    open fun refreshBookData() {
    }

    open fun refreshChapterData(chapterUid: Int) {
    }

    open fun postPageData(chapterUid: Int, pageNum: Int, liveData: MutableDirtyLiveData<List<U>>) {

    }

    /**
     * With active observers the book reloads now; otherwise the reload waits for the next read of
     * bookLiveData.
     */
    fun markBookDirty() {
        if (_bookLiveData?.hasActiveObservers() == true) {
            refreshBookData()
        } else {
            _bookLiveData?.dirty = true
        }
    }

    /**
     * Posts only once chapterData holds an entry for chapterUid. Page holders of that chapter with
     * active observers and an assigned page number are posted now; the rest are marked dirty for
     * their next getPageData.
     */
    open fun postChapterData(chapterUid: Int) {
        fillChapterLiveData(chapterUid)
        chapterData?.get(chapterUid)?.let { data ->
            _chapterLiveData?.get(chapterUid)?.let {
                it.dirty = false
                it.postValue(data)
            }
            _chapterPageLiveData?.get(chapterUid)?.forEach { liveData ->
                if (liveData.hasActiveObservers() && liveData.pageNum != -1) {
                    liveData.dirty = false
                    postPageData(chapterUid, liveData.pageNum, liveData)
                } else {
                    liveData.dirty = true
                }
            }
        }
    }

    /**
     * Every page holder will call postPageData on its next getPageData.
     */
    fun markPageDirty() {
        _pageLiveData?.let {
            val size = it.size()
            repeat(size) { index ->
                it.valueAt(index).dirty = true
            }
        }
    }

    fun chapterChange() {
        WRLog.log(Log.INFO, TAG, "chapterLiveSize:${_chapterLiveData?.size()} pageLiveSiz:${_pageLiveData?.size()} chapterPageSize:${_chapterPageLiveData?.size()}")
    }

    // Reuses live data objects that no longer have observers
    @StabilityInferred(parameters = 0)
    class MutableDirtyLiveDataPool<T, U> {
        val chapterLiveData = ArrayList<MutableDirtyLiveData<List<T>>>()

        val pageLiveData = ArrayList<MutableDirtyLiveData<List<U>>>()

        fun getEmptyChapterLiveData(): MutableDirtyLiveData<List<T>> {
            chapterLiveData.forEach {
                if (!it.hasObservers()) {
                    it.value = null
                    it.dirty = true
                    it.clearCache = true
                    return it
                }
            }

            return MutableDirtyLiveData<List<T>>().apply {
                chapterLiveData.add(this)
            }
        }

        fun getEmptyPageLiveData(): MutableDirtyLiveData<List<U>> {
            pageLiveData.forEach {
                if (!it.hasObservers()) {
                    it.value = null
                    it.dirty = true
                    it.clearCache = true
                    return it
                }
            }

            return MutableDirtyLiveData<List<U>>().apply {
                pageLiveData.add(this)
            }
        }
    }
}
