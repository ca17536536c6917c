/*
 * Holds a ranked list's display settings as nullable strings and sizes, filled by fastjson. Most
 * keys bind by property name. Snake_case keys are routed to camelCase properties through
 * @JSONField. The detail* getters add no logic of their own and only expose other fields under a
 * second name.
 */
package com.tencent.calvaza.model.customize

import com.alibaba.fastjson.annotation.JSONField

class RankListCover {
    var tinycode: String? = null
    var cover: String? = null
    var newcover: String? = null
    var textcolor: String? = null
    var bgColor: String? = null
    /**
     * These two default to an empty string instead of null, so readers can use them without a null
     * check.
     */
    var shareHeader: String = ""
    var titleCover: String? = null
    var shareHeaderPersonal: String = ""
    var newShareHeader: String? = null
    var navCover: String? = null
    var bottomCover: String? = null
    var blurBgColor: String? = null
    var newShareCalvaZaLogo: String? = null
    var detailCover: String? = null

    /**
     * fastjson binds the key named in the annotation to this property, not the property's own
     * name.
     */
    @JSONField(name = "eink_chart_title")
    var chartTitle: String? = null

    @JSONField(name = "chart_share_logo")
    var chartShareLogo: String? = null

    @JSONField(name = "chart_share_title")
    var chartShareTitle: String? = null

    @JSONField(name = "chart_background_color_1")
    var chartBackgroundColor1: String? = null

    @JSONField(name = "chart_background_color_2")
    var chartBackgroundColor2: String? = null

    /**
     * -1 marks a size the JSON did not supply, as distinct from any real width or height.
     */
    @JSONField(name = "chart_title_width")
    var chartTitleWidth: Int = -1

    @JSONField(name = "chart_title_height")
    var chartTitleHeight: Int = -1

    @JSONField(name = "chart_book_detial_icon")
    var chartBookDetailIcon: String? = null

    /**
     * Each detail getter returns another field as it stands, so a write to detailCover,
     * newShareHeader and so on shows up here at once.
     */
    val detailCoverUrl: String?
        get() = detailCover

    val detailShareHeader: String?
        get() = newShareHeader

    val detailShareLogo: String?
        get() = newShareCalvaZaLogo

    val detailBlurBgColor: String?
        get() = blurBgColor

    val detailBgColor: String?
        get() = bgColor
}
