/*
 * Declares FZLanTingYuan.ttf as a font visible only to paying members.
 */
package com.tencent.calvaza.font

class FangZhengLanTingYuanFontInfo : FontInfo("FZLanTingYuan.ttf", R.string.reader_fonttype_name_fang_zheng_lan_ting_yuan, 0,  payingMemberOnly = true)
