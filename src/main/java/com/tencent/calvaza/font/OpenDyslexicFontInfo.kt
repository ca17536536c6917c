/*
 * OpenDyslexic English font entry with name string and preview drawable.
 */
package com.tencent.calvaza.font

class OpenDyslexicFontInfo : FontInfo(
    FontRepo.FONT_NAME_OPEN_DYSLEXIC,
    R.string.reader_fonttype_name_open_dyslexic,
    R.drawable.typeface_english_opendyslexic,
)
