/*
 * Nullable product metadata, mostly strings, plus image path, name and a logistics flag, bound by
 * fastjson.
 */
package com.tencent.calvaza.book.domain.paperBook

import com.alibaba.fastjson.annotation.JSONField

class JdInfo {
    var Package: String? = null
    var Language: String? = null
    var Publishers: String? = null
    var Author: String? = null
    var Pages: String? = null
    var PublishTime: String? = null
    var Transfer: String? = null
    var PackNum: String? = null
    var Papers: String? = null
    var BatchNo: String? = null

    var imagePath: String? = null
    var name: String? = null
    /**
     * Kotlin names the accessors isJDLogistics() and setJDLogistics(); these annotations fix both
     * to one JSON key.
     */
    @get:JSONField(name = "isJDLogistics")
    @set:JSONField(name = "isJDLogistics")
    var isJDLogistics: Int? = null
}
