/*
 * Holds one article or media item parsed by fastjson, with several fields read from differently
 * named JSON keys, and derives top and bottom banner visibility from bits of showType.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.annotation.JSONField

import java.util.Date

class MPInfo {
    /**
     * Bit flags: value 1 shows the top banner and value 2 the bottom one, so 3 shows both and 0
     * shows neither.
     */
    var showType = 0
    var originalId: String? = null
    var content: String? = null
    var title: String? = null
    var isSoldOut = false
    @JSONField(name = "mp_name")
    var mpName: String? = null
    var payType = 0
    @JSONField(name = "pic_url")
    var cover: String? = null
    var avatar: String? = null
    @JSONField(name = "doc_url")
    var url: String? = null
    @JSONField(name = "time")
    var createTime: Date? = null
    var isVideo = false
    @JSONField(name = "AndroidDownloadLink")
    var downloadLink: String? = null
    var inner = false

    val isBottomBannerShow: Boolean
        get() = showType and 2 > 0

    val isTopBannerShow: Boolean
        get() = showType and 1 > 0
}
