/*
 * Holds search-box hint texts with a type and a subtype, and picks one text to show by rotating
 * through the list each minute. The copy constructor wraps each property copy in its own
 * tryIgnore.
 */
package com.tencent.calvaza.accountservice.domain

import com.tencent.calvaza.util.tryIgnore
import java.util.Calendar

class StoreSearchData() : StoreSearchDataInterface {
    override var type: Int = 0
    override var texts: List<String> = listOf()
    override val text: String
        get() {
            if (texts.isEmpty()) {
                return ""
            }
            // 按当前分钟取模，轮换展示
            val minute = Calendar.getInstance().get(Calendar.MINUTE)
            // For example, 3 texts at minute 47 give index 47 % 3 = 2; the empty check above
            // avoids a modulo by zero.
            return texts[minute % texts.size]
        }
    override var subType: Int = 0

    constructor(storeSearchDataInterface: StoreSearchDataInterface) : this() {
        tryIgnore { this.type = storeSearchDataInterface.type }
        tryIgnore { this.texts = storeSearchDataInterface.texts }
        tryIgnore { this.subType = storeSearchDataInterface.subType }
    }

    override fun toString(): String {
        return "{type:${type},text:${texts.joinToString(",", "[", "]")}}"
    }
}
