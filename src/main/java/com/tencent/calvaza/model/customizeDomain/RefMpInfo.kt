/*
 * Holds a reference's title, review id, creation time and cover, which fastjson reads from
 * pic_url.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.annotation.JSONField

import java.util.Date

class RefMpInfo {
    @JSONField(name = "pic_url")
    var cover: String? = null
    var createTime: Date? = null
    var reviewId: String? = null
    var title: String? = null
}
