/*
 * Lora English font entry with name string and preview drawable.
 */
package com.tencent.calvaza.font

class LoraRegularFontInfo : FontInfo(
    FontRepo.FONT_NAME_LORA_REGULAR,
    R.string.reader_fonttype_name_lora_regular,
    R.drawable.typeface_english_lora,
)
