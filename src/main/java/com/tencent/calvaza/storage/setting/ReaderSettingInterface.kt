/*
 * Declares the reader's global preference set and three operations: deciding whether a chapter
 * must be typeset again from its index, paragraph config and whether the book is English; copying
 * all values from another setting; and setting brightness from an Int. ReaderSetting implements
 * it.
 */
package com.tencent.calvaza.storage.setting

import com.tencent.calvaza.bookservice.domain.ParagraphConfigInterface
import com.tencent.calvaza.storage.ChapterIndexInterface

interface ReaderSettingInterface {
    var fontName: String
    var enFontName: String
    var backupFontName: String?
    var fontTrialTime: Long
    var baiduReadingVolume: Int
    var baiduSpeaker: Int
    var baiduReadingSpeed: Int
    var themeName: String?
    var isNightMode: Boolean
    var lineSpacing: Float
    var paragraphSpaceEnabled: Boolean
    var isIndentFirstLine: Boolean
    var fontSize: Int
    var fontWeight: Float
    var brightnessPercentage: Short
    var screenOrientation: Int
    var pageWidth: Int
    var pageHeight: Int
    var lineHeightType: Int
    var pagePaddingType: Int

    fun isChapterNeedTypeSetting(index: ChapterIndexInterface?,
                                 paragraphConfig: ParagraphConfigInterface,
                                 isEnBook: Boolean): Boolean

    fun convertFrom(readerSetting: ReaderSettingInterface)

    fun setBrightnessPercentage(percentage: Int)

}
