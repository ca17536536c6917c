package com.tencent.calvaza.font

// The font package reads its own R (strings and icons of the fonts), as in the module it came from.
import com.tencent.calvaza.font.R
import com.tencent.calvaza.modulecontext.ModuleContext

/**
 * A drawable is set only on the e-ink launcher; otherwise zero.
 */
class SystemFontInfo : FontInfo("system_default", R.string.reader_fonttype_name_default,
        if (ModuleContext.isEinkLauncher) R.drawable.icon_reading_font_fangzheng_lth else 0)
