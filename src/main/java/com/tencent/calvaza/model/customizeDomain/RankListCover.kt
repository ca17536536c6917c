/*
 * Maps a rank list's look from JSON through fastjson: background and blur colors, cover images,
 * share headers and logos, chart title size and text color. Fields without @JSONField are matched
 * by property name. The detail* getters add no logic and just return bgColor, blurBgColor,
 * detailCover, newShareHeader and newShareCalvaZaLogo.
 */
package com.tencent.calvaza.model.customizeDomain

import com.alibaba.fastjson.annotation.JSONField

class RankListCover {
    var bgColor: String? = null
    var blurBgColor: String? = null
    var bottomCover: String? = null
    /**
     * fastjson fills this field only from this exact key, so the spelling must match the data.
     */
    @JSONField(name = "chart_book_detial_icon")
    var chartBookDetailIcon: String? = null
    @JSONField(name = "chart_background_color_1")
    var chartBackgroundColor1: String? = null
    @JSONField(name = "chart_background_color_2")
    var chartBackgroundColor2: String? = null
    @JSONField(name = "chart_share_logo")
    var chartShareLogo: String? = null
    @JSONField(name = "chart_title_width")
    var chartTitleWidth: Int = -1
    @JSONField(name = "chart_title_height")
    var chartTitleHeight: Int = -1
    @JSONField(name = "eink_chart_title")
    var chartTitle: String? = null
    @JSONField(name = "chart_share_title")
    var chartShareTitle: String? = null
    var cover: String? = null
    var detailCover: String? = null
    var newcover: String? = null
    var newShareHeader: String? = null
    var newShareCalvaZaLogo: String? = null
    var navCover: String? = null
    var shareHeader: String = ""
    var shareHeaderPersonal: String = ""
    var textcolor: String? = null
    var titleCover: String? = null
    var tinycode: String? = null

    val detailBgColor: String?
        get() = bgColor

    val detailBlurBgColor: String?
        get() = blurBgColor

    val detailCoverUrl: String?
        get() = detailCover

    val detailShareHeader: String?
        get() = newShareHeader

    val detailShareLogo: String?
        get() = newShareCalvaZaLogo
}
