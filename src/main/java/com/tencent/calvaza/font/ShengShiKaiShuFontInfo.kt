/*
 * FontInfo for FZShengShiKaiShu.ttf with a name string, null, false and 1.0f.
 */
package com.tencent.calvaza.font

class ShengShiKaiShuFontInfo : FontInfo("FZShengShiKaiShu.ttf", R.string.reader_fonttype_name_sheng_shi_kai_shu, 0,
        null, false, 1.0f)
