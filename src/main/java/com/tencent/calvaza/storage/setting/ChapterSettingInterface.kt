/*
 * Declares the mutable per-chapter layout record that ChapterSetting implements; ReaderSetting
 * reads page size, fonts, fontScale, paragraph direction, language, versions and the line-height
 * and padding types from it.
 */
package com.tencent.calvaza.storage.setting

import java.util.Date

interface ChapterSettingInterface {
    var layoutWidth: Int
    var layoutHeight: Int
    var indexPath: String?
    var fontName: String?
    var enFontName: String?
    var fontSize: Int
    var fontWeight: Float
    var fontVersion: Int
    var language: String?
    var updateTime: Date?
    var indexLength: Int
    var isVerticalParagraph: Boolean
    var enableLineSpace: Boolean?
    var version: Int
    var htmlVersion: Int
    var enableTextIndent: Boolean
    var fontScale: Float
    var lineHeightType: Int
    var pagePaddingType: Int
    var translateMode: String
}
