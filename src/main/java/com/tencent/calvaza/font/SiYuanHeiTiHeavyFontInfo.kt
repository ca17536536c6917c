/*
 * FontInfo for source_han_sans_cn_regular-Heavy.otf, reusing the regular Source Han Sans name
 * string.
 */
package com.tencent.calvaza.font

class SiYuanHeiTiHeavyFontInfo : FontInfo("source_han_sans_cn_regular-Heavy.otf", R.string.reader_fonttype_name_source_han_sans_cn_normal, 0)
