/*
 * FontInfo for Roboto-Regular.ttf with its name string and drawable resources.
 */
package com.tencent.calvaza.font

class RobotoRegularFontInfo : FontInfo("Roboto-Regular.ttf", R.string.reader_fonttype_name_roboto_regular,
        R.drawable.typeface_english_roboto)
