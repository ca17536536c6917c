/*
 * Declares the FZLTHProGBK_M.TTF font, visible only to paying members except when ModuleContext
 * reports an e-ink launcher.
 */
package com.tencent.calvaza.font

import com.tencent.calvaza.modulecontext.ModuleContext

class FangZhengLanTingHeiFontInfo : FontInfo("FZLTHProGBK_M.TTF", R.string.reader_fonttype_name_fang_zheng_lan_ting_hei, 0, payingMemberOnly = !ModuleContext.isEinkLauncher())
