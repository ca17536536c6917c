/*
 * Holds the ranklist share response fields, which default to zero and empty strings so none is
 * null before parsing; toString joins them as label:value pairs.
 */
package com.tencent.calvaza.store.model

class RankListShare {
    var finishCount: Int = 0
    var imgUrl: String = ""
    var ratio: Int = 0
    var shareHeaderPersonal: String = ""
    var shareImage: String = ""
    var title: String = ""
    var titleColor: String = ""

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("finishCount:").append(this.finishCount).append(" imgUrl:").append(this.imgUrl).append(" ratio:").append(this.ratio).append(" shareHeaderPersonal:").append(this.shareHeaderPersonal).append("title:").append(this.title).append(" titleColor:").append(this.titleColor).append(" shareImage:").append(this.shareImage)
        return sb.toString()
    }
}
