/*
 * Search entry holding several candidate texts, one of which is shown at a time.
 */
package com.tencent.calvaza.app

import java.util.Calendar

class StoreSearchData {
    val text: String
        get() {
            if (texts.isEmpty()) {
                return ""
            }
            // Rotates by wall-clock minute: at minute 37 with 3 texts, 37 % 3 = 1 picks the second
            // text. An empty list gives an empty string.
            val currentMin = Calendar.getInstance().get(Calendar.MINUTE)
            return texts[currentMin % texts.size]
        }

    var type: Int = 0
    var subType: Int = 0
    var texts: List<String> = emptyList()

    override fun toString(): String {
        return "{type:$type,text:${texts.joinToString(",", "[", "]")}}"
    }

    companion object {
        val TYPE_HINT = 0
        var TYPE_KEYWORD = 1
            private set
    }
}
