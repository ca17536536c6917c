/*
 * fastjson model of a topic's document entry. Snake_case keys are mapped through @JSONField, while
 * reviewId, style, title and desc use their own names.
 */
package com.tencent.calvaza.hottopicservice.domain

import com.alibaba.fastjson.annotation.JSONField

class TopicBaseInfo {
    @JSONField(name = "item_type")
    var type = 0L

    @JSONField(name = "doc_id")
    var docId: String? = null
    var reviewId: String? = null
    var style = 0L
    var title: String? = null
    var desc: String? = null

    /**
     * The base-info validity check requires both title and url.
     */
    @JSONField(name = "doc_url")
    var url: String? = null

    @JSONField(name = "thumb_url_list")
    var thumbUrlList: List<String?>? = null
}
