/*
 * Wraps the single sid value, read from the JSON key sid.
 */
package com.tencent.calvaza.cosService.domain

import com.alibaba.fastjson.annotation.JSONField

class ExtraInfo {
    @JSONField(name = "sid")
    var sid: String = ""
}
