/*
 * Maps a JSON record onto properties. The JSONField names bind keys such as pic_url, doc_url and
 * time to differently named fields.
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONField

import java.util.Date

class MPInfo {
    var content: String? = null
    @JSONField(name = "pic_url")
    var cover: String? = null
    @JSONField(name = "doc_url")
    var url: String? = null
    var reviewId: String? = null
    var title: String? = null
    var originalId: String? = null
    @JSONField(name = "AndroidDownloadLink")
    var downloadLink: String? = null
    @JSONField(name = "time")
    var createTime: Date? = null
    @JSONField(name = "mp_name")
    var mpName: String? = null
    var avatar: String? = null
    var reviewType: Int? = null
    var isSoldOut: Boolean = false
    var isVideo: Boolean = false
    var payType: Int = 0
    var showType: Int = 0
    var inner: Boolean = false

    /**
     * showType is a bit set: value 1 shows the top banner and value 2 the bottom one, so 3 shows
     * both and 2 only the bottom. Infix and binds tighter than >, so the mask is applied before
     * the comparison.
     */
    fun isTopBannerShow(): Boolean {
        return showType and 1 > 0
    }

    fun isBottomBannerShow(): Boolean {
        return showType and 2 > 0
    }
}
