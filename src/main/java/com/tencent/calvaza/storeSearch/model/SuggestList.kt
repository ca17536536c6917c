/*
 * Holds server suggestion records and suggest, the ordered set of their unique non-empty words
 * filled by searchSuggest.
 */
package com.tencent.calvaza.storeSearch.model

import com.tencent.calvaza.storesearchservice.domain.ServerSuggest
import java.util.ArrayList
import java.util.LinkedHashSet

class SuggestList {
    var records: List<ServerSuggest> = ArrayList()
    var parts: List<String> = ArrayList()
    var suggest: LinkedHashSet<String> = LinkedHashSet()
}
