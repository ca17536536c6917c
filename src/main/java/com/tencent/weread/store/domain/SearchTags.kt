package com.tencent.weread.store.domain

class SearchTags {
    /**
     * Defaults to an empty list, so callers need no null check.
     */
    var tags: List<SearchTag> = listOf()
}
