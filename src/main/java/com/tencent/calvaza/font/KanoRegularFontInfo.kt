/*
 * Kano English font entry with name string and preview drawable.
 */
package com.tencent.calvaza.font

class KanoRegularFontInfo : FontInfo(
    FontRepo.FONT_NAME_KANO_REGULAR,
    R.string.reader_fonttype_name_kano_regular,
    R.drawable.typeface_english_kano,

    )
