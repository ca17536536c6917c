/*
 * Describes the EBGaramond-VariableFont_wght.ttf font with its display name and icon.
 */
package com.tencent.calvaza.font

class EBGaramondFontInfo : FontInfo(name = "EBGaramond-VariableFont_wght.ttf",
        R.string.reader_fonttype_name_eb_garamond,
        icon = R.drawable.typeface_english_ebgaramond)
