/*
 * Ou Die Zheng Kai entry, no drawable, no extra spacing.
 */
package com.tencent.calvaza.font

class OuDieZhengKaiInfo : FontInfo(
    FontRepo.FONT_NAME_FANG_ZHENG_OU_DIE_ZHENG_KAI,
    R.string.reader_fonttype_name_ou_die_zheng_kai,
    0,
    extraLetterSpacing = 0f,
)
