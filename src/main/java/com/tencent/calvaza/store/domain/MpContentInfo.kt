/*
 * Holds one article content result.
 */
package com.tencent.calvaza.store.domain

import com.alibaba.fastjson.annotation.JSONField

class MpContentInfo {
    /**
     * Bound to the JSON key "abstract".
     */
    @get:JSONField(name = "abstract")
    @set:JSONField(name = "abstract")
    var abs: String? = null
    var pic_url: String? = null
    var reviewId: String? = null
    var title: String? = null
    var keyword: List<String> = arrayListOf()
}
