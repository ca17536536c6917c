/*
 * Searches the in-memory home shelf synchronously for a target string and emits exactly one value
 * before completing.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.user.friend.fragment.SearchDispatcher

import rx.Observable
import rx.Subscriber

internal class SearchShelfOnSubscribe(private val controller: ShelfController, private val target: String?) : Observable.OnSubscribe<SearchDispatcher.SearchResult<ShelfBook>?> {
    override fun call(subscriber: Subscriber<in SearchDispatcher.SearchResult<ShelfBook>?>) {
        // A blank target emits null instead of a result. Blank means trimming chars up to ' '
        // leaves nothing, as with "  ".
        if (target != null && target.trim { it <= ' ' }.isNotEmpty()) {
            if (controller.mHomeShelf == null) {
                // When no shelf is loaded yet, the result carries the target and a null book list.
                subscriber.onNext(SearchDispatcher.SearchResult(target, null))
            } else {
                val shelfBooks = controller.mHomeShelf!!.search(target)
                subscriber.onNext(SearchDispatcher.SearchResult(target, shelfBooks))
            }
        } else {
            subscriber.onNext(null)
        }
        subscriber.onCompleted()
    }
}
