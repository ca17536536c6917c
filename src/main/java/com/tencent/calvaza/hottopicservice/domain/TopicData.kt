/*
 * fastjson model of one topic response. It carries offset, seq, search id, continue flag and
 * request_expand alongside the list of Topics cards.
 */
package com.tencent.calvaza.hottopicservice.domain

import com.alibaba.fastjson.annotation.JSONField

class TopicData {
    var offset = 0L
    var seq: String? = null

    @JSONField(name = "searchid")
    var searchId: String? = null

    @JSONField(name = "continue_flag")
    var continueFlag = 0L

    @JSONField(name = "request_expand")
    var requestExpand: String? = null
    var data: MutableList<Topics>? = null
}
