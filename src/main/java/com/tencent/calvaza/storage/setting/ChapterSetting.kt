/*
 * Holds the layout values a chapter was last typeset with: page size, fonts, font scale, language,
 * paragraph direction, line-height and padding types, and engine and HTML versions.
 * ReaderSetting.isChapterNeedTypeSetting compares these with the current reader state to decide
 * whether to typeset again.
 */
package com.tencent.calvaza.storage.setting

import java.util.Date

class ChapterSetting : ChapterSettingInterface {
    override var layoutWidth: Int = 0
    override var layoutHeight: Int = 0
    override var indexPath: String? = null
    override var fontName: String? = null
    override var enFontName: String? = null
    override var fontSize: Int = 0
    override var fontWeight: Float = 0.toFloat()
    override var fontVersion: Int = 0
    override var language: String? = null
    override var updateTime: Date? = null
    override var indexLength: Int = 0
    override var isVerticalParagraph: Boolean = false
    override var enableLineSpace: Boolean? = null
    /**
     * Starts at the current engine and HTML versions, so a fresh record passes both version
     * checks.
     */
    override var version: Int = ReaderSetting.ENGINE_VERSION
    override var htmlVersion: Int = ReaderSetting.HTML_VERSION
    override var enableTextIndent: Boolean = true
    override var fontScale: Float = 1f

    override var lineHeightType: Int = LineHeightManager.LINE_HEIGHT_TYPE_THREE
    override var pagePaddingType: Int = PagePaddingManager.PAGE_PADDING_TYPE_THREE
    override var translateMode: String = ""
}
