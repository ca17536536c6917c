/*
 * Cleans each group of interest books in place. It drops entries with blank book ids and repeated
 * entries, then caps each group at countShow entries.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.model.InterestBookList
import com.tencent.calvaza.storeSearch.domain.SearchBookInfo

import rx.functions.Func1

internal class InterestBookFilter(private val countShow: Int) : Func1<InterestBookList, InterestBookList> {
    override fun call(t: InterestBookList): InterestBookList {
        // The seen set spans all groups, keyed by id and type. For example, id 12 with type 1 in
        // groups A and B stays only in A, while id 12 with type 2 is kept.
        val maps = HashSet<String>()
        t.data?.forEach { it ->
            if (!it.books.isEmpty()) {
                val removeList = mutableListOf<SearchBookInfo>()
                it.books.forEach { searchBookInfo ->
                    if (searchBookInfo.bookInfo.bookId.isNullOrBlank()) {
                        removeList.add(searchBookInfo)
                    } else {
                        if (!maps.add(searchBookInfo.bookInfo.bookId + "_" + searchBookInfo.type)) {
                            removeList.add(searchBookInfo)
                        }
                    }
                }
                // Removal waits until iteration is done, so the list is not changed while it is
                // being iterated.
                removeList.forEach { removeBook ->
                    it.books.remove(removeBook)
                }
                // The kept list is a subList view of the first countShow items.
                if (it.books.size > countShow) {
                    it.books = it.books.subList(0, countShow)
                }
            }
        }
        return t
    }
}
