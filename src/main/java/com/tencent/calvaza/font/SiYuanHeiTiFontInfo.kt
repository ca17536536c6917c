/*
 * FontInfo for source_han_sans_cn_regular.ttf with a name string, null, false and 0.0f.
 */
package com.tencent.calvaza.font

class SiYuanHeiTiFontInfo : FontInfo("source_han_sans_cn_regular.ttf", R.string.reader_fonttype_name_source_han_sans_cn_normal, 0, null, false, 0.0f)
