package com.tencent.calvaza.store.domain

/**
 * Holds a list of tags, empty by default.
 */
class SearchTags {
    var tags: List<SearchTag> = listOf()
}
