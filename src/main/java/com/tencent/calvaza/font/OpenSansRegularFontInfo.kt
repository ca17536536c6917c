/*
 * Open Sans variable font entry with name string and drawable.
 */
package com.tencent.calvaza.font

class OpenSansRegularFontInfo : FontInfo(
    FontRepo.FONT_NAME_OPEN_SANS_REGULA,
    R.string.reader_fonttype_name_open_sans_regular,
    R.drawable.typeface_english_opensans,
)
