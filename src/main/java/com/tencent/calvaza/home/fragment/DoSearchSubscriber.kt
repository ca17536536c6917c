/*
 * Subscriber for a shelf search stream whose only visible effect is ending the network search
 * performance timing when the stream completes; emitted lists are not used.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.home.view.shelfsearch.ShelfSearchBookList
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Subscriber

internal class DoSearchSubscriber(private val selfData: HomeShelf) : Subscriber<ShelfSearchBookList>() {
    override fun onCompleted() {
        // The timing is closed only on normal completion; onError does not call logPreformanceEnd.
        OsslogCollect.logPreformanceEnd(OsslogDefine.Perf.SearchBookTimeNetwork)
    }

    override fun onError(throwable: Throwable) {
        ShelfSearchBookList().shelfBooks = selfData.bookList
    }

    override fun onNext(list: ShelfSearchBookList) {
    }
}
