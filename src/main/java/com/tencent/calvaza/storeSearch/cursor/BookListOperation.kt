/*
 * Represents one user action on the search result list as a mutable record that holds an operation
 * code and that action's data. The companion factories each set the code and fill only their own
 * fields. A load-more operation therefore leaves searchBookInfo and suggestDetail null and index
 * at -1, so callers should check operation before reading any data.
 */
package com.tencent.calvaza.storeSearch.cursor

import com.tencent.calvaza.storeSearch.view.SuggestDetail
import com.tencent.calvaza.storesearchservice.domain.SearchBookInfo
import kotlin.jvm.JvmStatic

class BookListOperation(
) {
    /**
     * Holds -1 until a factory replaces it with one of the three constants below.
     */
    var operation:Int = -1
    var searchBookInfo : SearchBookInfo? = null
    var suggestDetail : SuggestDetail? = null
    /**
     * Only createClickBookOperation sets this; suggest and load-more operations keep -1.
     */
    var index: Int = -1

    companion object {
        const val BOOK_LIST_OPERATION_LOADMORE = 1
        const val BOOK_LIST_OPERATION_CLICK_BOOK = 2
        const val BOOK_LIST_OPERATION_CLICK_SUGGEST = 3

        @JvmStatic
        fun createClickBookOperation(storeBookInfo: SearchBookInfo, index: Int) : BookListOperation {
            val op = BookListOperation()
            op.operation = BOOK_LIST_OPERATION_CLICK_BOOK
            op.searchBookInfo = storeBookInfo
            op.index = index
            return op
        }

        @JvmStatic
        fun createClickSuggestOperation(suggestDetail: SuggestDetail) : BookListOperation {
            val op = BookListOperation()
            op.operation = BOOK_LIST_OPERATION_CLICK_SUGGEST
            op.suggestDetail = suggestDetail
            return op
        }

        @JvmStatic
        fun createLoadMoreOperation(
        ) : BookListOperation {
            val op = BookListOperation()
            op.operation = BOOK_LIST_OPERATION_LOADMORE
            return op
        }
    }
}
