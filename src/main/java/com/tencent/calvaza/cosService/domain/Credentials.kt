/*
 * Carries the temporary secret id, secret key and token, bound by fastjson to the capitalised JSON
 * keys named in each annotation.
 */
package com.tencent.calvaza.cosService.domain

import com.alibaba.fastjson.annotation.JSONField

class Credentials {

    @JSONField(name = "Token")
    var token: String = ""

    @JSONField(name = "TmpSecretId")
    var tmpSecretId: String = ""

    @JSONField(name = "TmpSecretKey")
    var tmpSecretKey: String = ""
}
