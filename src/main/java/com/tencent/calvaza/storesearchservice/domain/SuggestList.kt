/*
 * Holds suggestion records and parts, plus an insertion-ordered set that drops duplicate suggest
 * strings.
 */
package com.tencent.calvaza.storesearchservice.domain

class SuggestList {
    var records: List<ServerSuggest> = arrayListOf()
    var parts: List<String> = arrayListOf()
    var suggest: LinkedHashSet<String> = linkedSetOf()
}
