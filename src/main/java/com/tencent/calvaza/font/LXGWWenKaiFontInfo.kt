/*
 * LXGW WenKai entry with no drawable and 1f extra letter spacing.
 */
package com.tencent.calvaza.font

class LXGWWenKaiFontInfo : FontInfo(
    FontRepo.FONT_NAME_LXGW_WEN_KAI,
    R.string.reader_fonttype_name_LXGW_wen_kai,
    0,
    extraLetterSpacing = 1f,
)
