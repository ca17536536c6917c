/*
 * Scores how a search target matches an item's title and subtitle, in original or Latin form, and
 * wraps the first match in a LocalSearchResultItem that carries its span and priority. It returns
 * null when nothing matches.
 */
package com.tencent.calvaza.search

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.serviceholder.ServiceHolder

@StabilityInferred(parameters = 0)
object LocalSearchHelper {
    fun <T> search(seq: Int, target: String?, title: String?, titleLatin: String?, subtitle: String?, subTitleLatin: String?, data: T): LocalSearchResultItem<T>? {
        val intArray = intArrayOf(-1, -1)
        var item: LocalSearchResultItem<T>? = null
        val type: LocalSearchMatchType?
        var priority: Int

        // Fields are tried in a fixed order and the first hit wins. A match at index 0 ranks above
        // one further in, so a subtitle prefix (7) outranks a mid-title hit (6). target must be
        // non-null or this throws.
        if (ServiceHolder.userHelper.searchOriString(title, target!!, intArray)) {
            priority = if (intArray[0] == 0) 8 else 6
            type = LocalSearchMatchType.TITLE
        } else if (ServiceHolder.userHelper.searchLatinString(titleLatin, target, intArray)) {
            priority = if (intArray[0] == 0) 4 else 2
            type = LocalSearchMatchType.TITLE
        } else if (ServiceHolder.userHelper.searchOriString(subtitle, target, intArray)) {
            priority = if (intArray[0] == 0) 7 else 5
            type = LocalSearchMatchType.SUB_TITLE
        } else {
            if (ServiceHolder.userHelper.searchLatinString(subTitleLatin, target, intArray)) {
                priority = if (intArray[0] == 0) 3 else 1
                type = LocalSearchMatchType.SUB_TITLE
            } else {
                type = null
                priority = 0
            }
        }

        if (priority != 0 && type != null) {
            val start = intArray[0]
            val end = intArray[1]
            item = LocalSearchResultItem<T>(type, seq, start, end, priority, data)
        }

        return item
    }
}
