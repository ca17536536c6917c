/*
 * Holds the reader's current global preferences (fonts, theme, brightness, speech options, line
 * height, padding, page size) and decides whether a chapter's stored typesetting is stale.
 * isChapterNeedTypeSetting checks the chapter's ChapterSettingInterface record against this
 * object, the engine and HTML version constants, the system font scale, the paragraph direction
 * and the shared storage setting, and returns true at the first difference. convertFrom copies
 * every interface property from another setting into this one.
 */
package com.tencent.calvaza.storage.setting

import android.content.res.Resources
import com.tencent.calvaza.book.isEnLanguage
import com.tencent.calvaza.bookservice.domain.ParagraphConfigInterface
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import java.util.Random

/**
 * Current version reader setting.
 */
class ReaderSetting : ReaderSettingInterface {
    override var fontName: String = "TsangerYunHei-W04.ttf"
    override var enFontName: String = "system_default"
    override var backupFontName: String? = null
    override var fontTrialTime: Long = 0
    override var themeName: String? = null
    override var isNightMode: Boolean = false
    override var screenOrientation: Int = 0
    override var lineSpacing: Float = 0F
    override var paragraphSpaceEnabled: Boolean = false
    override var isIndentFirstLine: Boolean = false
    override var fontSize: Int = 5
    override var fontWeight: Float = 0.5F
    override var brightnessPercentage: Short = 100
    override var baiduReadingSpeed: Int = 50
    override var baiduReadingVolume: Int = 100
    override var baiduSpeaker: Int = -1
        get() {
            // Assigns a speaker on first read while the value is still -1: picks 8 or 9 with equal
            // odds, then stores it so later reads return the same value.
            if (field == -1) {
                val random = Random(System.currentTimeMillis())
                field = if (random.nextInt(2) == 0) {
                    8
                } else {
                    9
                }
            }
            return field
        }
    override var lineHeightType: Int = LineHeightManager.LINE_HEIGHT_TYPE_THREE
    override var pagePaddingType: Int = PagePaddingManager.PAGE_PADDING_TYPE_THREE
    override var pageWidth: Int = 0
    override var pageHeight: Int = 0


    companion object {
        /**
         * A chapter whose stored version differs from these constants is typeset again;
         * ChapterSetting also uses them as its defaults.
         */
        const val ENGINE_VERSION = 32
        const val HTML_VERSION = 10
    }

    private fun isNotTypeSet(index: ChapterIndexInterface): Boolean {
        // A downloaded chapter counts as not typeset when it has no pages or a word count of zero;
        // a chapter not downloaded never matches.
        return index.isChapterDownload && (index.pages.size == 0 || index.wordCount == 0)
    }

    private fun isScreenChanged(config: ChapterSettingInterface?): Boolean {
        // A null record counts as unchanged; otherwise any difference in page width or height from
        // the stored layout size means relayout.
        return if (config != null &&
                (config.layoutHeight != pageHeight || config.layoutWidth != pageWidth)) {
            true
        } else {
            false
        }
    }

    override fun setBrightnessPercentage(percentage: Int) {
        // Narrowed with toShort, so values outside the Short range wrap instead of being clamped.
        this.brightnessPercentage = percentage.toShort()
    }

    override fun convertFrom(readerSetting: ReaderSettingInterface) {

        // Copies every property the interface declares, including page size and speech options.
        pageWidth = readerSetting.pageWidth
        pageHeight = readerSetting.pageHeight

        fontName = readerSetting.fontName
        enFontName = readerSetting.enFontName

        fontSize = readerSetting.fontSize
        fontWeight = readerSetting.fontWeight
        backupFontName = readerSetting.backupFontName
        fontTrialTime = readerSetting.fontTrialTime
        brightnessPercentage = readerSetting.brightnessPercentage
        themeName = readerSetting.themeName
        isNightMode = readerSetting.isNightMode
        lineSpacing = readerSetting.lineSpacing
        screenOrientation = readerSetting.screenOrientation
        baiduReadingSpeed = readerSetting.baiduReadingSpeed
        baiduReadingVolume = readerSetting.baiduReadingVolume
        baiduSpeaker = readerSetting.baiduSpeaker
        isIndentFirstLine = readerSetting.isIndentFirstLine
        lineHeightType = readerSetting.lineHeightType
        pagePaddingType = readerSetting.pagePaddingType
        paragraphSpaceEnabled = readerSetting.paragraphSpaceEnabled

    }

    override fun isChapterNeedTypeSetting(index: ChapterIndexInterface?,
                                          paragraphConfig: ParagraphConfigInterface,
                                          isEnBook: Boolean): Boolean {
        // Throws on a null index even though the parameter is nullable.
        val config = index!!.config
        val isSettingChange = fontName != config.fontName ||
                fontSize != config.fontSize ||
                fontWeight != config.fontWeight ||
                enFontName != config.enFontName
        val isEngineVersionChange = config.version != ENGINE_VERSION
        val isHtmlVersionChange = config.htmlVersion != HTML_VERSION
        val isSysFontSetChanged = isSystemFontScaleChange(config.fontScale)
        val isTextAlignChanged = config.isVerticalParagraph != paragraphConfig.vertical
        // Line-height and padding types are compared with the shared storage setting, not with
        // this instance, falling back to type three when no storage exists.
        val setting = ReaderSQLiteStorage.sharedInstance()?.setting
        val isLineHeightTypeChanged = config.lineHeightType != (setting?.lineHeightType
                ?: LineHeightManager.LINE_HEIGHT_TYPE_THREE)
        val isPagePaddingTypeChanged = config.pagePaddingType != (setting?.pagePaddingType
                ?: PagePaddingManager.PAGE_PADDING_TYPE_THREE)

        if (isSettingChange || isEngineVersionChange ||
                isHtmlVersionChange ||
                isSysFontSetChanged ||
                isTextAlignChanged ||
                isNotTypeSet(index) ||
                isScreenChanged(config) || isLineHeightTypeChanged || isPagePaddingTypeChanged) {
            return true
        }

        val isLastChapterEn = isEnLanguage(config.language)
        // 上次排版的语言与本书不同时，字体或行距有变化就需要重排
        if (isLastChapterEn != isEnBook) {
            if (isLastChapterEn) {// 上一次是英文文章
                // After an English chapter, the current Chinese font is checked against the
                // English font the chapter used; the else branch does the reverse.
                if (fontName != config.enFontName) {
                    return true
                }
            } else {// 上一次是中文文章
                if (enFontName != config.fontName) {
                    return true
                }
            }
            // 中英文之间，行距也可能默认不一样，需要重排
            val lineHeight1 = LineHeightManager.getLineHeightRegularDiff(config.lineHeightType, isLastChapterEn)
            // With the current tables every index differs between the languages, e.g. type 3 gives
            // 0 for Chinese and -0.03 for English, so a language switch that reaches here returns
            // true.
            val lineHeight2 = LineHeightManager.getLineHeightRegularDiff(config.lineHeightType, isEnBook)
            if (lineHeight1 != lineHeight2) {
                return true
            }
        }
        return false
    }

    private fun isSystemFontScaleChange(fontScale: Float): Boolean {
        val config = Resources.getSystem().configuration
        // Compares in truncated hundredths: a system scale of 1.5 against a stored 1.0 gives 150
        // versus 100 and forces relayout.
        return (config.fontScale * 100).toInt() != (fontScale * 100).toInt()
    }
}
