/*
 * Body of the /searchtags response; tags stays empty until data is parsed.
 */
package com.tencent.calvaza.storeSearch.model

class SearchTags {
    var tags: List<SearchTag> = emptyList()
}
