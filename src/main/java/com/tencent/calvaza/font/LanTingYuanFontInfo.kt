/*
 * Lan Ting Yuan entry with no drawable and 1f extra spacing.
 */
package com.tencent.calvaza.font

class LanTingYuanFontInfo : FontInfo(
    FontRepo.FONT_NAME_FANG_ZHENG_LAN_TING_YUAN,
    R.string.reader_fonttype_name_lan_ting_yuan,
    0,
    extraLetterSpacing = 1f,
)
