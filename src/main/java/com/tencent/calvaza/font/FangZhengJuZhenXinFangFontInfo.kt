package com.tencent.calvaza.font

/**
 * 方正聚珍新仿
 */
class FangZhengJuZhenXinFangFontInfo : FontInfo(
    name = "FZJuZhenXinFang.ttf",
    nameRes = R.string.reader_fonttype_name_fang_zheng_ju_zhen_xin_fang,
    icon = 0,
    disableEink = true
)
