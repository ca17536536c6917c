/*
 * Exposes the paged data as books and reports hasMore while fewer items than totalCount have
 * loaded.
 */
package com.tencent.calvaza.modelComponent.network

abstract class BookList<T : Any?> : IncrementalDataList<T>() {

    open var books: List<T>?
        get() = data
        set(books) {
            data = books
        }

    override var hasMore: Boolean
        get() = (data?.size ?: 0) < totalCount
        set(hasMore) {
            super.hasMore = hasMore
        }

}
