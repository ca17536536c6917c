/*
 * Kong Shan Kai entry; needDownload is false under the e-ink launcher, read once when each
 * instance is built.
 */
package com.tencent.calvaza.font

import com.tencent.calvaza.modulecontext.ModuleContext

class KongShanKaiFontInfo : FontInfo(
    FontRepo.FONT_NAME_KONG_SHAN_KAI,
    R.string.reader_fonttype_name_kong_shan_kai,
    0,
    /** 墨水屏启动器下不下载该字体 */
    needDownload = !ModuleContext.isEinkLauncher(),
    extraLetterSpacing = 0f,
)
