/*
 * Callable that saves the fragment's current book extra through the book service; in the
 * page-change listener it runs on the background scheduler.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.network.WRKotlinService

import java.util.concurrent.Callable

internal class SyncBookExtraCallable(private val listener: ComicFragmentPageChangedListener) : Callable<Unit> {
    @Override
    override fun call() {
        WRKotlinService.of(BookService::class.java).saveBookExtra(listener.fragment.mBookExtra)
    }
}
