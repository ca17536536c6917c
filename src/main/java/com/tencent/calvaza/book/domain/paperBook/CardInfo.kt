/*
 * Nullable card pricing fields for fastjson mapping.
 */
package com.tencent.calvaza.book.domain.paperBook

import com.alibaba.fastjson.annotation.JSONField

class CardInfo {
    /**
     * Fixes JSON key isMcardVip on getter and setter.
     */
    @get:JSONField(name = "isMcardVip")
    @set:JSONField(name = "isMcardVip")
    var isMcardVip: Int? = null
    var mcardPrice: Int? = null
    var mcardDiscount: Int? = null
}
