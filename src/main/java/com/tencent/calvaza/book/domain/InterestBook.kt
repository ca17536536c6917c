/*
 * Groups a reason id, a reason string and a list of reasons with a mutable list of search book
 * entries.
 */
package com.tencent.calvaza.book.domain

import com.tencent.calvaza.storeSearch.domain.SearchBookInfoInterface
import java.util.ArrayList

class InterestBook {
    var reasonId: String? = null

    var reason: String? = null

    var reasons: List<String> = ArrayList()

    var books: MutableList<SearchBookInfoInterface> = ArrayList()
}
