/*
 * Loads the books cited by a chapter and serves them as chapter LiveData. The book level is
 * switched off, so only chapter and page holders exist. A dirty chapter holder triggers
 * refreshChapterData. That reads the chapter's stored reference titles on a background scheduler,
 * looks the titles up through the store search service and keeps only references that got a book.
 * The result is stored in chapterData and posted on the main thread through postChapterData.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.kvDomain.generate.KVChapter
import com.tencent.calvaza.reader.container.extra.ReferenceAction
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import moai.rx.TransformerShareTo
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@Suppress("UNCHECKED_CAST")
@StabilityInferred(parameters = 0)
class BookReferenceViewModel(
        application: Application,
) : BookChapterPageViewModel<Reference, Reference>(
        application, false),
        ReferenceAction {

    override fun refreshChapterData(chapterUid: Int) {
        syncChapterReference(chapterUid)
    }

    /**
     * Sets book on each reference whose title appears in the returned map; references without a
     * match are dropped from the list.
     */
    private fun fetchReferenceBook(refs: List<Reference>): Observable<MutableList<Reference>> {
        return Observable
                .fromCallable { refs.map { it.title } }
                .flatMap { titles -> ServiceHolder.storeSearchService().searchBookByTitle(titles, mBookId) }
                .map { books ->
                    refs.forEach { ref ->
                        books[ref.title]?.let {
                            ref.book = it
                        }
                    }
                    refs.filter { ref -> ref.book != null }.toMutableList()
                }
    }

    override fun getChapterReference(chapterUid: Int): LiveData<List<Reference>>? {
        return getChapterLiveData(chapterUid)
    }

    fun syncChapterReference(chapterUid: Int) {
        // Once a chapter's list is stored, later calls return here without fetching.
        if (chapterData?.indexOfKey(chapterUid)?.let { it >= 0 } == true) return
        Observable
                .fromCallable { KVChapter(mBookId, chapterUid).referenceBookTitles }
                .flatMap {
                    when {
                        // No titles means no emission, so nothing is stored or posted.
                        it.isNullOrEmpty() -> Observable.empty()
                        else -> {
                            WRLog.log(Log.DEBUG, "Reference", "sync cid:$chapterUid titles:$it")
                            fetchReferenceBook(it)
                        }
                    }
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { error ->
                    WRLog.log(Log.ERROR, "Reference", "sync error", error)
                    Observable.empty()
                }
                .compose(TransformerShareTo("syncChapterReference$chapterUid"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    chapterData?.put(chapterUid, it.toMutableList())
                    postChapterData(chapterUid)
                }
    }
}
