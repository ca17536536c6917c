/*
 * fastjson model of one topic entry, which can hold hot-topic info, base info and biz info.
 * TopicItemKt decides which part is usable.
 */
package com.tencent.calvaza.hottopicservice.domain

import com.alibaba.fastjson.annotation.JSONField

class TopicItem {
    @JSONField(name = "hot_topic_info")
    var hotTopicInfo: HotTopicInfo? = null

    @JSONField(name = "base_info")
    var baseInfo: TopicBaseInfo? = null

    @JSONField(name = "biz_info")
    var bizInfo: TopicBizInfo? = null

    constructor() {}
    /**
     * Sets only the hot-topic part, so only the hot-topic check can pass.
     */
    constructor(hotTopicInfo: HotTopicInfo) {
        this.hotTopicInfo = hotTopicInfo
    }
}
