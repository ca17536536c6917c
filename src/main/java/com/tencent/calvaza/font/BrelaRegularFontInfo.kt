/*
 * Describes the brelaregular.otf font with its display name and icon.
 */
package com.tencent.calvaza.font

class BrelaRegularFontInfo : FontInfo(name = "brelaregular.otf",
    R.string.reader_fonttype_name_brela_regular,
    icon = R.drawable.typeface_english_brela)
