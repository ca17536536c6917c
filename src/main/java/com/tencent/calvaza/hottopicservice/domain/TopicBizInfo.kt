/*
 * fastjson model of a topic's publisher info. Only a non-blank source is needed for it to count as
 * valid.
 */
package com.tencent.calvaza.hottopicservice.domain

import com.alibaba.fastjson.annotation.JSONField

class TopicBizInfo {
    var source: String? = null
    var idx = 0L

    @JSONField(name = "bizuin")
    var uin = 0L

    @JSONField(name = "msgid")
    var msgId = 0L

    @JSONField(name = "biz_icon")
    var icon: String? = null
}
