/*
 * Holds a temporary-credential reply mapped by fastjson; each @JSONField name picks the JSON key,
 * and the nested Response carries the credentials.
 */
package com.tencent.calvaza.cosService.domain

import com.alibaba.fastjson.annotation.JSONField

class CredentialResult {
    @JSONField(name = "ObjectName")
    var objectName: String = ""

    @JSONField(name = "PicHost")
    var picHost: String = ""

    @JSONField(name = "Response")
    var response: Response? = null

    @JSONField(name = "ServerTime")
    var serverTime: Long = 0

    /**
     * This stays "ap-shanghai" when the JSON has no region key.
     */
    @JSONField(name = "region")
    var region: String = "ap-shanghai"

    @JSONField(name = "bucket")
    var bucket: String = ""

    @JSONField(name = "extraInfo")
    var extraInfo: ExtraInfo? = null

    @JSONField(name = "timestamp")
    var timestamp: String = ""
}
