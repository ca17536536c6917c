/*
 * Holds the credential payload and its expiry data, bound by fastjson to capitalised JSON keys;
 * credentials stays null when its key is absent.
 */
package com.tencent.calvaza.cosService.domain

import com.alibaba.fastjson.annotation.JSONField

class Response {
    @JSONField(name = "Credentials")
    var credentials: Credentials? = null

    @JSONField(name = "ExpiredTime")
    var expiredTime: Long = 0

    @JSONField(name = "Expiration")
    var expiration: String = ""

    @JSONField(name = "RequestId")
    var requestId: String = ""
}
