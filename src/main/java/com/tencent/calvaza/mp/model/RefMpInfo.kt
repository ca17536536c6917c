/*
 * Mutable holder of cover, review id, title and creation time; the JSON key pic_url fills cover.
 */
package com.tencent.calvaza.mp.model

import com.alibaba.fastjson.annotation.JSONField
import java.util.Date

class RefMpInfo {

        @JSONField(name = "pic_url")
        var cover: String? = null

        var reviewId: String? = null

        var title: String? = null

        var createTime: Date? = null
}
