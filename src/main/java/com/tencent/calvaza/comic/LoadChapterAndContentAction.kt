/*
 * Starts loading one comic chapter's content on the background scheduler and binds the result to
 * the fragment, whose callback reacts when loading reports success.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.scheduler.WRSchedulers

import rx.Observable
import rx.functions.Action0

internal class LoadChapterAndContentAction(val fragment: ComicFragment, private val chapterUid: Int) : Action0 {

    @Override
    override fun call() {
        // Errors are replaced by an empty stream, so a failed load emits no result to the
        // callback.
        val observer = OfflineDownload
                .loadComicChapterContent(fragment.mBookId, chapterUid, true)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(Observable.empty())
        fragment.bindObservable(observer, LoadChapterContentCallback(this))
    }

}
