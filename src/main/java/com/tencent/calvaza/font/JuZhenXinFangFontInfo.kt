/*
 * Ju Zhen Xin Fang font entry, no drawable, no extra spacing.
 */
package com.tencent.calvaza.font

class JuZhenXinFangFontInfo : FontInfo(
    FontRepo.FONT_NAME_FANG_ZHENG_JU_ZHEN_XIN_FANG,
    R.string.reader_fonttype_name_ju_zhen_xin_fang,
    0,
    extraLetterSpacing = 0f,
)
