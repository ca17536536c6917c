/*
 * Pairs an optional section type with a mutable map of arbitrary values.
 */
package com.tencent.calvaza.store.adapter

class BookStoreSectionData(var sectionType: BookStoreAdapter.BookStoreSectionType?) {
    var data: MutableMap<String, Any?> = mutableMapOf()
}
