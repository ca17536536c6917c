/*
 * fastjson model of a hot topic. Keys such as topic_id, topic_type, read_info and page_url are
 * bound to the properties through @JSONField.
 */
package com.tencent.calvaza.hottopicservice.domain

import com.alibaba.fastjson.annotation.JSONField

class HotTopicInfo() {
    @JSONField(name = "topic_id")
    var topicId: String? = null

    @JSONField(name = "topic_type")
    var type = 0L

    var title: String? = null
    @JSONField(name = "read_info")
    var readInfo: String? = null
    var abstract: String? = null

    /**
     * The page_url value lands in cover, which the hot-topic validity check requires.
     */
    @JSONField(name = "page_url")
    var cover: String? = null

    /**
     * Leaves topicId and cover null, so an instance built this way fails that check until both are
     * set.
     */
    constructor(title: String, readInfo: String) : this() {
        this.title = title
        this.readInfo = readInfo
    }

    override fun toString(): String {
        return "HotTopicInfo($topicId,$title,$readInfo,$cover)"
    }
}
