/*
 * Carries the cover images, colour strings and share assets of a rank list as plain mutable
 * fields. The chart fields take snake_case JSON keys through fastjson's @JSONField, and the other
 * fields keep their property names. Most strings are nullable and default to null, while the two
 * share header strings and the two chart sizes have non-null defaults.
 */
package com.tencent.calvaza.store.model

import com.alibaba.fastjson.annotation.JSONField

import org.jetbrains.annotations.NotNull
import org.jetbrains.annotations.Nullable

class RankListCover {
    @Nullable
    var cover: String? = null
    @Nullable
    var newcover: String? = null
    @Nullable
    var bottomCover: String? = null
    @Nullable
    var textcolor: String? = null
    @Nullable
    var bgColor: String? = null
    @Nullable
    var blurBgColor: String? = null
    @Nullable
    var detailCover: String? = null
    @Nullable
    var navCover: String? = null
    @Nullable
    var titleCover: String? = null
    @Nullable
    var tinycode: String? = null
    @Nullable
    var newShareHeader: String? = null
    @Nullable
    var newShareCalvaZaLogo: String? = null

    /**
     * Unlike the other strings, this defaults to an empty string rather than null, so readers
     * never get null from it.
     */
    @NotNull
    var shareHeader: String = ""

    @NotNull
    var shareHeaderPersonal: String = ""

    /**
     * From here down, each field is read from the snake_case key named in its annotation, not from
     * its property name.
     */
    @Nullable
    @JSONField(name = "chart_title")
    var chartTitle: String? = null

    @Nullable
    @JSONField(name = "chart_background_color_1")
    var chartBackgroundColor1: String? = null

    @Nullable
    @JSONField(name = "chart_background_color_2")
    var chartBackgroundColor2: String? = null

    /**
     * -1 stays when the JSON has no width. The same default applies to height below.
     */
    @JSONField(name = "chart_title_width")
    var chartTitleWidth: Int = -1

    @JSONField(name = "chart_title_height")
    var chartTitleHeight: Int = -1

    /**
     * The key keeps the spelling "detial", so it matches only input that uses that exact key.
     */
    @Nullable
    @JSONField(name = "chart_book_detial_icon")
    var chartBookDetailIcon: String? = null

    @Nullable
    @JSONField(name = "chart_share_title")
    var chartShareTitle: String? = null

    @Nullable
    @JSONField(name = "chart_share_logo")
    var chartShareLogo: String? = null

    /**
     * Read-only aliases. The share header and logo aliases read newShareHeader and
     * newShareCalvaZaLogo, not shareHeader.
     */
    val detailCoverUrl: String?
        @Nullable get() = detailCover


    val detailBgColor: String?
        @Nullable get() = bgColor

    val detailBlurBgColor: String?
        @Nullable get() = blurBgColor

    val detailShareHeader: String?
        @Nullable get() = newShareHeader

    val detailShareLogo: String?
        @Nullable get() = newShareCalvaZaLogo
}
