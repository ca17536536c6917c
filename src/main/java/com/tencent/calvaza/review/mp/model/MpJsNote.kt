package com.tencent.calvaza.review.mp.model

import com.alibaba.fastjson.annotation.JSONField

class MpJsNote {

    var type: String? = null
    var start: Int = 0
    var end: Int = 0
    /**
     * Kept out of serialized JSON; only type, range and the flags are written.
     */
    @field:JSONField(serialize = false) var id: String? = null

    @field:JSONField(name = "isReference") var isReference: Boolean = false
    @field:JSONField(name = "needScrollTo") var isNeedScrollTo: Boolean = false
    @field:JSONField(name = "isMySelf") var isMySelf: Boolean = false

    /** The same flag under the name the note builders set it by; not serialized a second time. */
    @get:JSONField(serialize = false)
    @set:JvmName("setMySelfFlag")
    var mySelf: Boolean
        get() = isMySelf
        set(value) {
            isMySelf = value
        }

}
