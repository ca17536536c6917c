/*
 * Declares FZOuDieZhengKai.ttf as a font restricted to paying members.
 */
package com.tencent.calvaza.font

class FangZhengOuDieZhengKaiFontInfo : FontInfo("FZOuDieZhengKai.ttf",  R.string.reader_fonttype_name_fang_zheng_ou_die_zheng_kai, 0,  payingMemberOnly = true)
