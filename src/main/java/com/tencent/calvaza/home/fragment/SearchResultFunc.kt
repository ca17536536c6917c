/*
 * Feeds a search result page into the controller's shared search state, appending it for load-more
 * and converting it otherwise. It then emits the controller's current shelf search list.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.shelfservice.model.HomeShelf
import com.tencent.calvaza.home.view.shelfsearch.ShelfSearchBookList
import com.tencent.calvaza.storeSearch.model.SearchBookList

import rx.Observable
import rx.functions.Func1

internal class SearchResultFunc(private val controller: ShelfController, private val isLoadMore: Boolean, private val selfData: HomeShelf, private val keyword: String?, private val scope: Int) : Func1<SearchBookList, Observable<ShelfSearchBookList>> {
    override fun call(list: SearchBookList): Observable<ShelfSearchBookList> {
        if (isLoadMore) {
            controller.appendLoadMoreData(list)
        } else {
            controller.covertSearchData(list, selfData, keyword ?: "", scope)
        }
        // This emits the controller's field rather than a new list, and the !! throws if the field
        // is still null.
        return Observable.just(controller.curShelfSearchBookList!!)
    }
}
