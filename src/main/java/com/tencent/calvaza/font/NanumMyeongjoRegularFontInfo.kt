/*
 * Nanum Myeongjo Bold entry with name string and preview drawable.
 */
package com.tencent.calvaza.font

class NanumMyeongjoRegularFontInfo : FontInfo(
    FontRepo.FONT_NAME_NANUM_MYEONGJO_BOLD,
    R.string.reader_fonttype_name_nanum_myeongjo_regular,
    R.drawable.typeface_english_nanummyeongjo,
)
