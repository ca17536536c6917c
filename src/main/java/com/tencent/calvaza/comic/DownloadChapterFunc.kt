/*
 * Maps a book to a chapter list stream, downloading the list only while the fragment has not
 * recorded it as loaded.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.book.model.ChapterList
import com.tencent.calvaza.model.domain.Book
import rx.Observable
import rx.functions.Func1

internal class DownloadChapterFunc<T, R> (val fragment: ComicFragment) : Func1<Book, Observable<out ChapterList?>> {

    @Override
    override fun call(t: Book?): Observable<out ChapterList?> {
        return if (!fragment.isChapterListLoaded) {
            // The loaded flag is set on completion, so a stream that errors leaves it false and a
            // later call downloads again.
            fragment.chapterService.loadBookChapterList(fragment.mBookId).doOnCompleted(DownloadChapterCompletedAction(this))
        } else {
            // Once loaded, emits a single null so downstream still receives one item without a
            // download.
            Observable.just(null)
        }
    }

}
