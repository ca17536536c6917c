package com.tencent.calvaza.font

/**
 * 书法-仓耳今楷
 */
class CangErJinKaiFontInfo: FontInfo(
    name = "CEJK03-W04.ttf",
    nameRes = R.string.reader_fonttype_name_cang_er_jing_kai,
    icon = 0,
    defaultLineHeightMultiple = 0f
)
