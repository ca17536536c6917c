/*
 * Exposes data as books; hasMore is computed as loaded count below totalCount, ignoring assigned
 * values.
 */
package com.tencent.calvaza.modelComponent.networkDomain

abstract class BookList<T> : IncrementalDataList<T>() {
    open var books: List<T>?
        get() = data
        set(value) {
            data = value
        }
    override var hasMore: Boolean
        get() = data?.size ?: 0 < totalCount
        set(value) {
            super.hasMore = value
        }
}
