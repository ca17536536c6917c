/*
 * Declares FZShengShiKaiShu.ttf as a font restricted to paying members.
 */
package com.tencent.calvaza.font

class FangZhengShengShiKaiShuFontInfo : FontInfo("FZShengShiKaiShu.ttf", R.string.reader_fonttype_name_fang_zheng_sheng_shi_kai_shu, 0, payingMemberOnly = true)
