/*
 * Maps an integer type code to a suggest item type: 0 to search_author, 1 to search_press, and any
 * other value to null.
 */
package com.tencent.calvaza.storeSearch.view

import com.tencent.calvaza.storesearchservice.domain.SuggestItemType

object SuggestTypeConverter {
    fun convertSuggestType(type: Int): SuggestItemType? {
        when (type) {
            0 -> return SuggestItemType.search_author
            1 -> return SuggestItemType.search_press
        }
        return null
    }
}
