package com.tencent.calvaza.reader.font

import com.tencent.calvaza.font.FontRepo

/**
 * The reader fonts the toolbar's font dialogs offer, in their display order. [path] is the font
 * name the reader setting stores (ReaderSetting.fontName, the name FontTypeManager.setTextTypeface
 * and FontRepo take); [font] is the downloadable file behind it (FontsLoader unzips [url] into
 * FontTypeManager's fonts folder, where [exist] looks for it). The system font has no file: it is
 * always there and has no preview image, so the dialogs show its "系统字体" label.
 */
enum class FontFile(val path: String, private val font: Font?) {
    System(FontRepo.FONT_NAME_SYSTEM_DEFAULT, null),
    SYHT(FontRepo.FONT_NAME_SI_YUAN_HEI_TI, SourceHanSansRegular),
    SYST(FontRepo.FONT_NAME_SI_YUAN_SONG_TI_MEDIUM, SiYuanSongTiMedium),
    FZYS(FontRepo.FONT_NAME_FANG_ZHENG_YOU_SONG, FangZhengYouSong),
    CEYH(FontRepo.FONT_NAME_CANG_ER_YUN_HEI, CangErYunHei),
    CEJK(FontRepo.FONT_NAME_CANG_ER_JIN_KAI, TsangerJinKai);

    /**
     * The font's preview image, as the font catalogue (FontInfo.displayIcon) gives it; 0 when there
     * is none, and always 0 for the system font, which the dialogs label in text.
     */
    val drawableId: Int
        get() = if (font == null) 0 else FontRepo.getFontProvider(path)?.fontInfo?.displayIcon ?: 0

    /**
     * The download's size as shown beside the download button, e.g. "1.8M"; empty for the system
     * font, which is never downloaded.
     */
    val displaySize: String
        get() = font?.displaySize() ?: ""

    val url: String
        get() = font?.url() ?: ""

    fun exist(): Boolean = font?.exists() ?: true
}
